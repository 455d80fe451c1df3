/* Stand-in for the open-service API of the shop modules (outside code that no registry serves): the products of the current shop. */
package com.alibaba.intl.ae.shop.modules.sdkopenservice.service.interfaces;

import java.util.List;
import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain.ItemDTO;
import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain.PageNavigator;

public interface ItemManager {

	ItemDTO queryById(Long productId);

	List<ItemDTO> queryByIds(Long[] ids, String sortType);

	List<ItemDTO> queryByKeywords(String[] keyword, String sortType, Integer count);

	List<ItemDTO> queryByProductGroup(Long productGroupId, String sortType, Integer count);

	List<ItemDTO> queryByUserId(String sortType, Integer count);

	PageNavigator<ItemDTO> queryByProductGroupForPageNavigator(Long productGroupId, String sortType, Integer count, Integer pageCount);
}
