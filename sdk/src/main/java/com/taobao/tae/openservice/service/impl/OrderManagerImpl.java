/*
 * Lists the current shop's paid orders, as sold by that shop's owner, through the injected order
 * service and turns them into OpenOrderDO values for callers. queryOrders builds a one-page query
 * capped at MAX_COUNT, asks for logistics and detail data, and hands each returned order to
 * asOpenOrder. asOpenOrder fills in buyer, location and item data, using asOpenItem for each
 * item's id, title and picture URL. Every failure path returns an empty list, so callers never see
 * an exception from queryOrders.
 */
package com.taobao.tae.openservice.service.impl;

import com.google.common.collect.Lists;
import com.taobao.tae.openservice.OpenServiceInit;
import com.taobao.tae.openservice.domain.OpenItemDO;
import com.taobao.tae.openservice.domain.OpenOrderDO;
import com.taobao.tae.openservice.service.OrderManager;
import com.taobao.tc.domain.dataobject.BizOrderDO;
import com.taobao.tc.domain.dataobject.LogisticsOrderDO;
import com.taobao.tc.domain.dataobject.OrderInfoTO;
import com.taobao.tc.domain.query.BizQueryOptionDO;
import com.taobao.tc.domain.query.QueryBizOrderDO;
import com.taobao.tc.domain.result.BatchQueryOrderInfoResultDO;
import com.taobao.tc.service.impl.OrderServiceClient;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("openServiceOrderManager")
public class OrderManagerImpl extends BaseOpendataManager implements OrderManager {
	private static Log logger = LogFactory.getLog(OrderManagerImpl.class);
	private static final int MAX_COUNT = 15;
	private static String BUYER_URL = "http://i.%s/%s/tlive/taodanList.htm";
	private static String URI = "/avatar/getAvatar.do";
	/**
	 * Set only through the autowired setter; queryOrders needs it before any query runs.
	 */
	private OrderServiceClient tcOrderService;
	private static final String HTTP = "http://";
	private static final String NO_PIC = "http://img.shopcdn.example/newshop/nopicture.gif";
	private static final String BAO_UP = "/bao/uploaded/";
	private static final String SIZE = "_160x160.jpg";

	@Override
	public List<OpenOrderDO> queryOrders(int count) {
		// The seller id comes from the shop bound to the current call, so each caller only sees
		// its own shop's orders.
		Long userId = getCurrentShop().getUserIDNum();
		// A null or non-positive owner id is rejected before any remote call is made.
		if (userId == null || userId <= 0) {
			logger.warn("query orders error(shopOwnerId is null or zero),[shopOwnerId="
					+ getCurrentShop().getUserIDNum() + "]");
			return Collections.emptyList();
		}
		QueryBizOrderDO query = new QueryBizOrderDO();
		// paid orders only
		int[] payStatus = { 6 };
		query.setPayStatus(payStatus);
		// Counts above 15 are capped; zero or negative counts are passed through unchanged.
		query.setPageSize(count > MAX_COUNT ? MAX_COUNT : count);
		// Only the first page is read, so at most MAX_COUNT orders come back.
		query.setPageNo(1);
		// A one-element array restricts the query to this single seller.
		long[] sellerId = { userId };
		query.setSellerNumId(sellerId);

		BizQueryOptionDO option = new BizQueryOptionDO();
		// Logistics supply province and city, and details supply the sub-orders used in
		// asOpenOrder.
		option.setShowLogisticsOrder(true);
		option.setShowDetail(true);

		// Any exception, including a null order list, yields an empty list instead of an error.
		try {
			// Logistics and detail data are requested through the option, and the query limits the
			// result to one page of paid orders for this seller.
			BatchQueryOrderInfoResultDO result = tcOrderService.queryBatchForMainOrder(query,
					option);

			// An unsuccessful result returns an empty list without logging, unlike an exception.
			if (result.isSuccess()) {
				List<OrderInfoTO> orders = result.getOrderList();
				// Returned orders are converted one by one, in the order the service gives them.
				List<OpenOrderDO> openOrders = Lists.newArrayListWithExpectedSize(orders.size());
				for (OrderInfoTO order : orders) {
					OpenOrderDO openOrder = asOpenOrder(order);
					openOrders.add(openOrder);
				}
				return openOrders;
			} else {
				return Collections.emptyList();
			}

		} catch (Exception e) {
			logger.error("query orders error,[shopOwnerId=" + getCurrentShop().getUserIDNum() + "]", e);
			return Collections.emptyList();
		}

	}

	/**
	 * Builds one open order from a main order plus its logistics record, which may be absent.
	 */
	private OpenOrderDO asOpenOrder(OrderInfoTO order) {
		OpenOrderDO openOrder = new OpenOrderDO();

		BizOrderDO bizOrder = order.getBizOrderDO();
		LogisticsOrderDO logistics = order.getLogisticsOrderDO();

		openOrder.setBuyerId(bizOrder.getBuyerId());
		openOrder.setBuyerNick(bizOrder.getBuyerNick());
		// The buyer page URL is built from BUYER_URL as its format pattern.
		openOrder.setBuyerURL(String.format(BUYER_URL, OpenServiceInit.taobaoDomain,
				bizOrder.getBuyerId()));

		// The avatar URL joins the full avatar domain, URI and a userId query parameter: buyer 42
		// gives domain + "/avatar/getAvatar.do?userId=42".
		openOrder.setBuyerAvatar(OpenServiceInit.getFullAvatarDomain() + URI + "?userId=" + bizOrder.getBuyerId());

		// Without a logistics record, province and city stay unset.
		if (logistics != null) {
			openOrder.setProvince(logistics.getProv());
			openOrder.setCity(logistics.getCity());
		}

		// A detail or non-main order is itself the single item; a main order contributes one item
		// per detail order.
		if (bizOrder.isDetail() || !bizOrder.isMain()) {
			openOrder.addItem(asOpenItem(bizOrder));
		} else {
			List<BizOrderDO> subBizOrders = bizOrder.getDetailOrderList();
			for (BizOrderDO subBizOrder : subBizOrders) {
				openOrder.addItem(asOpenItem(subBizOrder));
			}
		}

		return openOrder;
	}

	/**
	 * Maps one order line to an item with a 160x160 picture URL, or NO_PIC when the order has no
	 * picture.
	 */
	private OpenItemDO asOpenItem(BizOrderDO bizOrder) {
		OpenItemDO item = new OpenItemDO();
		item.setId(bizOrder.getAuctionId());
		item.setTitle(bizOrder.getAuctionTitle());
		StringBuffer picUrl = new StringBuffer();

		String pictureURL = bizOrder.getAuctionPictUrl();
		if (StringUtils.isNotBlank(pictureURL)) {
			if (pictureURL.startsWith(HTTP)) {
				picUrl.append(pictureURL);
			} else {
				picUrl.append(HTTP).append("img0").append(pictureURL.charAt(1));
				picUrl.append(".").append(OpenServiceInit.imgCdnDomain).append(BAO_UP);
				picUrl.append(pictureURL);
			}
			// The size suffix goes on absolute and built URLs alike, but never on NO_PIC.
			picUrl.append(SIZE);
		} else {
			picUrl.append(NO_PIC);
		}
		item.setPicUrl(picUrl.toString());

		return item;
	}

	/**
	 * Spring injects the order client here once the component is created.
	 */
	@Autowired
	public void setTcOrderService(OrderServiceClient tcOrderService) {
		this.tcOrderService = tcOrderService;
	}
}
