/* Stand-in for the open-service API of the shop modules (outside code that no registry serves): the site a module runs on, as named values. */
package com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain;

import java.util.HashMap;

public class OpenSiteDTO extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;
}
