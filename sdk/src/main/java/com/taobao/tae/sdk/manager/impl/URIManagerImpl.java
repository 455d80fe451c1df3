/*
 * Builds URLs and HTML snippets for templates: fixed platform pages, item detail and coupon pages,
 * and chat tags for contacting a seller. Most addresses come from constants, while getShopUrl
 * reads ServerInfo instead. The supportTag overloads fill in defaults and all end in the
 * four-argument version, which fills MessageFormat patterns with the encoded nick and the style.
 */
package com.taobao.tae.sdk.manager.impl;

import com.taobao.tae.openservice.domain.OpenCouponDO;
import com.taobao.tae.openservice.domain.OpenItemDO;
import com.taobao.tae.openservice.domain.OpenShopCategoryDO;
import com.taobao.tae.openservice.service.URIManager;
import com.taobao.tae.sdk.manager.BaseManager;
import com.taobao.tae.sdk.util.ServerInfo;
import com.taobao.tae.sdk.service.annotation.OpenService;

import java.net.URLEncoder;
import java.text.Format;
import java.text.MessageFormat;

import org.apache.commons.lang3.StringEscapeUtils;
import org.springframework.stereotype.Service;

@OpenService
@Service("uriManager")
public class URIManagerImpl extends BaseManager implements URIManager {
	/**
	 * In the three URL patterns, {0} is the URL-encoded nick and {1} the style number. The tag
	 * pattern takes the chat URL, the image URL and the escaped text, in that order.
	 */
	private static final  String NO_DISTRIBUTED_WANGWANG_CONTACT_URL_FORMAT_PATTERN_STRING = "http://www.taobao.com/webww/ww.php?ver=3&touid={0}&siteid=cntaobao&status={1}&charset=utf-8";
	private static final  String DISTRIBUTED_SUPPORT_URL_FORMAT_PATTERN_STRING = "http://amos.im.alisoft.com/getcid.aw?v=2&uid={0}&site=cntaobao&s={1}&groupid=0&charset=utf-8";
	private static final  String WANGWANG_IMAGE_URL_FORMAT_PATTERN_STRING = "http://amos.im.alisoft.com/online.aw?v=2&uid={0}&site=cntaobao&s={1}&charset=utf-8";
	private static final  String SUPPORT_TAG_FORMAT_PATTERN_STRING = "<a target=\"_blank\" href=\"{0}\"><img border=\"0\" src=\"{1}\" alt=\"{2}\" /></a>";
	
	@Override
	public String detailURI(OpenItemDO item) {
		// A null item gives an empty string, not null.
		if (item == null) {
			return "";
		}
		
		// getIndexURL returns a fixed address, separate from the ServerInfo address returned by
		// getShopUrl.
		return getIndexURL() + "/detail.htm?id=" + item.getId();
	}

	private String getIndexURL() {
		return "http://www.taobao.com";
	}
	
	@Override
	public String searchURI() {
		return getIndexURL() + "/?search=y";
	}

	@Override
	public String rateURI() {
		return "http://rate.taobao.com/";
	}

	@Override
	public String shopIntrURI() {
		return "http://shop.taobao.com/";
	}
	
	
	
	@Override
	public String shopCategoryURI(OpenShopCategoryDO shopCategory) {
		// The category is not used, so every category points at the same search page. The
		// two-argument form also ignores parentCatName.
		return getIndexURL() + "/?search=y";
	}

	@Override
	public String shopCategoryURI(OpenShopCategoryDO shopCategory, String parentCatName) {
		return shopCategoryURI(shopCategory);
	}

	/** The page where a buyer takes the coupon: type 0 a shop coupon, type 1 an item coupon, else "". */
	@Override
	public String fetchCouponURI(OpenCouponDO coupon) {
		// A null coupon, or one without an activity id, gets an empty string.
		if (coupon == null || coupon.getActivityId() == null) {
			return "";
		}
		if (coupon.getCouponType() == 0) {
			return "http://taoquan.taobao.com/coupon/shopbonus/buyer_apply.htm?seller_id=" + coupon.getSellerId() + "&activity_id=" + coupon.getActivityId();
		} else if (coupon.getCouponType() == 1) {
			return "http://taoquan.taobao.com/coupon/itemCoupon/item_coupon_apply.htm?sellerId=" + coupon.getSellerId() + "&activityId=" + coupon.getActivityId();
		}
		return "";
	}

	@Override
	public String contactTag(String userNick) {
		
		// The nick is HTML-escaped once and used for both data attributes.
		String escapedNick = StringEscapeUtils.escapeHtml4(userNick);
		return "<span class=\"J_WangWang\" data-nick=\"" + escapedNick + "\" data-tnick=\"" + escapedNick + "\" data-encode=\"true\" data-display=\"inline\"></span>";
	}

	@Override
	public String favoriteLink() {
		return "http://favorite.taobao.com/popup/add_collection.htm";
	}

	public String wangwangUrl(String userNick) {
		// The nick is ignored; the result is always "#".
		return "#";
	}
	
	@Override
	public String getShopUrl() {
		return ServerInfo.getIndexURL();
	}

	/**
	 * 获取客服工具的标签，客服包括两种：
	 * 1种，普通的客服(没有经过客服分配).直接和旺旺建立会话
	 * 2种，经过客服分配的客服
	 * @param userNickArgument
	 * @param alternativeMessage
	 * @param styleArgument(1-2)
	 * @param isDistributed 是否经过客服分配
	 */
	@Override
	public String supportTag(String userNickArgument, String alternativeMessage,int styleArgument,boolean isDistributed) {
		// Only styles 1 and 2 are kept; any other style, such as 3 or 0, becomes 1.
		int style = (styleArgument == 1 || styleArgument == 2)?styleArgument:1;
		try {
			// URL-encodes the nick as UTF-8, so a space becomes "+". A null nick throws here and
			// ends up in the catch.
			String userNick = URLEncoder.encode(userNickArgument,"UTF-8");
			String wangwangURLFormatPatternString = "";
			if(isDistributed){
				wangwangURLFormatPatternString = DISTRIBUTED_SUPPORT_URL_FORMAT_PATTERN_STRING;
			}else{//否则就不用调用分配接口
				wangwangURLFormatPatternString = NO_DISTRIBUTED_WANGWANG_CONTACT_URL_FORMAT_PATTERN_STRING;
			}
			Object[] wangwangURLFormatPatternParams = new Object[] {userNick, style };
			// MessageFormat puts the parameters at {0} and {1}. The style Integer is formatted as
			// a number, so 1 gives "1".
			Format wangwangURLFormat = new MessageFormat(wangwangURLFormatPatternString);
			// 安全的方式获取URL地址
			String wangwangURL = wangwangURLFormat.format(wangwangURLFormatPatternParams);
			
			Format wangwangImageURLFormat = new MessageFormat(WANGWANG_IMAGE_URL_FORMAT_PATTERN_STRING);
			String imageURL = wangwangImageURLFormat.format(new Object[] {userNick, style});
			Format supportTAGFormat = new MessageFormat(SUPPORT_TAG_FORMAT_PATTERN_STRING);
			Object[] supportTagParams = new Object[] {wangwangURL, imageURL, StringEscapeUtils.escapeHtml4(alternativeMessage) };
			// 安全的方式获取图标HTML
			return supportTAGFormat.format(supportTagParams);
		} catch (Exception e) {
			// Any exception is logged, and the method then returns an empty string.
			logger.error("Get supportTag Error!", e);
		}
		
		return "";
	}
	
	
	@Override
	public String supportTag(String userNick, String alternativeMessage,
			int style) {
		// The three-argument form always uses the non-distributed contact URL.
		return supportTag(userNick, alternativeMessage, style, false);
	}

	@Override
	public String supportTag(String userNick, String alternativeMessage) {
		return supportTag(userNick, alternativeMessage, 1);
	}

	@Override
	public String supportTag(String userNick) {
		// The one-argument form uses a default prompt text and, through the chain, style 1.
		return supportTag(userNick, "点击这里给我发消息");
	}
}
