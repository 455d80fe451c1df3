/* Stand-in for the open-service API of the shop modules (outside code that no registry serves): the product groups of the current shop. */
package com.alibaba.intl.ae.shop.modules.sdkopenservice.service.interfaces;

import java.util.List;
import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain.ProductGroupDTO;

public interface ProductGroupManager {

	List<ProductGroupDTO> queryAll();

	List<ProductGroupDTO> queryProductGroupById(Long[] productGroupId);

	List<ProductGroupDTO> querySubProductGroupById(Long productGroupId);
}
