/*
 * Builds the shop-page links and HTML snippets that storefront templates use for the current shop
 * and user: item detail, rating, search, introduction, category, favorite and coupon links, plus
 * instant-message contact tags. Most methods read the current shop through getCurrentShop() and
 * join its fields with fixed hosts or with getShopUrl()/getItemServer(). Category links query the
 * injected ShopReadService, so setShopReadService must have run before shopCategoryURI is called.
 * Several paths return an empty string instead of throwing when an argument is missing or a lookup
 * fails.
 */
package com.taobao.tae.openservice.service.impl;

import com.alibaba.common.lang.StringUtil;
import com.alibaba.common.lang.i18n.LocaleUtil;
import com.taobao.shopservice.core.client.ShopReadService;
import com.taobao.shopservice.core.client.domain.ShopCategoryDO;
import com.taobao.shopservice.core.client.domain.ShopDO;
import com.taobao.shopservice.core.client.query.QueryCategoryDO;
import com.taobao.tae.openservice.OpenServiceInit;
import com.taobao.tae.openservice.domain.OpenCouponDO;
import com.taobao.tae.openservice.domain.OpenItemDO;
import com.taobao.tae.openservice.domain.OpenShopCategoryDO;
import com.taobao.tae.openservice.service.URIManager;
import com.taobao.util.GBKMap;
import com.taobao.util.TBStringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Format;
import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * URI Manager Impl
 * 
 */
@Component("openServiceUriManager")
public class URIManagerImpl extends BaseOpendataManager implements URIManager {
    /**
     * Receives the errors from a failed category lookup and a failed nick encoding; both of those
     * paths then return an empty string.
     */
    private static Log logger = LogFactory.getLog(URIManagerImpl.class);

    /**
     * 获取店铺打折券领取地址
     */
    private static String  FETCH_SHOP_COUPON_URI="http://taoquan.%s/coupon/shopbonus/buyer_apply.htm?seller_id=%s&activity_id=%s";
    
    /**
     * 获取商品打折券领取地址
     */
    private static String  FETCH_AUCTION_COUPON_URI="http://taoquan.%s/coupon/itemCoupon/item_coupon_apply.htm?sellerId=%s&activityId=%s";

    /**
     * Used by shopCategoryURI for the category lookup and by the auto-type URL builder for its
     * parent-name fallback.
     */
    private ShopReadService shopReadService;

    /**
     * Shops with site ID 5 get the item path under their own shop URL, all others under the item
     * server; for example, item id 42 gives <base>/item.htm?id=42.
     */
    public String detailURI(OpenItemDO item) {
    	
        if (item == null) {
            return "";
        }
        String suffix = "/item.htm?id=" + item.getId();
     
        ShopDO shopDO = getCurrentShop();
        
        if(shopDO.getSiteID()==5){
        	return getShopUrl() + suffix;
        }else{
        	return getItemServer() + suffix;
       }
       
    }

    public String rateURI() {
        return "http://rate.taobao.com/user-rate-" + getCurrentShop().getUserIDNum() + ".htm";
    }

    public String searchURI() {
        return getShopUrl() + "/?search=y";
    }

    /**
     * When no TFS segment ends in .description, getDescriptionPath returns null, getMappingURL
     * then returns null for the blank path, and this method returns an empty string.
     */
    public String shopIntrURI() {
        ShopDO shop = getCurrentShop();
        String descriptionPath = getDescriptionPath(shop);
        String introductionUrl = getMappingURL(descriptionPath, shop);
        // The prefix is empty, so the result is the signed path alone, beginning with a slash.
        String dscServer = "";
        return introductionUrl == null ? "" : dscServer + introductionUrl;
    }

    /**
     * Splits the stored path list on colons and returns the first segment that ends in
     * .description; for example, "a.logo:b.description" gives "b.description".
     */
    private String getDescriptionPath(ShopDO shop) {
        String[] tfsPaths = shop.getTfsPath().split(":");
        for (String tfsPath : tfsPaths) {
            if (tfsPath.endsWith(".description"))
                return tfsPath;
        }
        return null;
    }

    /**
     * Produces /shopsystem/<path>|var^description;sign^<hash>;lang^<charset>;t^<millis>, where t
     * is the shop's modification time in milliseconds, so a change to the shop changes the URL.
     */
    private String getMappingURL(String tfsPath, ShopDO shop) {
        String tfsURL = null;
        String fileSuffix = "description";
        final String PREFIX_DIRECTORY = "shopsystem";
        final String SLASH_CHAR = "/";
        // 计算签名用于检验
        String sign = TBStringUtil.hash(PREFIX_DIRECTORY + SLASH_CHAR + tfsPath + "<SIGN_SALT_PLACEHOLDER>"
                + fileSuffix);
        // A blank path or a null shop both lead to a null result, which the caller maps to an
        // empty string.
        if (StringUtils.isNotBlank(tfsPath) && shop != null) {
            StringBuilder sBuilder = new StringBuilder();

            sBuilder.append(SLASH_CHAR);
            sBuilder.append(PREFIX_DIRECTORY);
            sBuilder.append(SLASH_CHAR);
            sBuilder.append(tfsPath);
            sBuilder.append("|");
            sBuilder.append("var^").append(fileSuffix);
            sBuilder.append(";");
            sBuilder.append("sign^").append(sign);
            sBuilder.append(";");
            sBuilder.append("lang^").append(getLocaleString());
            sBuilder.append(";");
            sBuilder.append("t^").append(shop.getGmtModified().getTime()); // 最后一次修改时间
            tfsURL = sBuilder.toString();
        }
        return tfsURL;
    }

    /**
     * Gives the lowercased charset of the current LocaleUtil context, for example "GBK" becomes
     * "gbk"; it fills the lang value of the description URL.
     */
    private Object getLocaleString() {
        return LocaleUtil.getContext().getCharset().toLowerCase();
    }

    /**
     * {0} receives the URL-encoded nick and {1} the URL-encoded converted nick, both filled in by
     * contactTag.
     */
    static final String contactTagFormatPattern = //
    "<span class=\"J_WangWang\" data-nick=\"{0}\" data-tnick=\"{1}\" data-encode=\"true\" "
            + "data-display=\"inline\"></span>";

    /**
     * Passing null makes the manual-type URL fall back to the category's own parent name.
     */
    public String shopCategoryURI(OpenShopCategoryDO shopCategory) {
        return shopCategoryURI(shopCategory, null);
    }

    /**
     * Looks up the category by ID within the current shop, with approve status 0 and type -1, and
     * lets the first match pick the URL form. An auto-type category gets a condition-based search
     * URL; any other category gets a category-page URL. An empty result or any exception from the
     * lookup gives an empty string.
     */
    public String shopCategoryURI(OpenShopCategoryDO shopCategory, String parentCatName) {
        if (shopCategory == null) {
            return "";
        }
        QueryCategoryDO queryCategoryDO = new QueryCategoryDO();
        queryCategoryDO.setCategoriesID(shopCategory.getId());
        queryCategoryDO.setShopID(getCurrentShop().getShopID());
        queryCategoryDO.setApproveStatus(0);
        queryCategoryDO.setType(-1);
        List<ShopCategoryDO> shopCategories;
        try {
            shopCategories = shopReadService.queryShopCateories(queryCategoryDO);
            if (shopCategories.isEmpty()) {
                return "";
            }
        } catch (Exception e) {
            logger.error("根据ID查询店铺种类失败！", e);
            return "";
        }
        ShopCategoryDO scShopCategory = shopCategories.get(0);
        if (isAutoType(scShopCategory)) {
            // The auto-type form takes its parent name from the open category, not from the
            // parentCatName argument.
            return generateAutoTypeShopCategoryURL(scShopCategory, shopCategory.getParentCatName());
        }
        return generateManualTypeShopCategoryURL(shopCategory, parentCatName);
    }

    /**
     * Builds <shopUrl>/category-<id>.htm, or /category-<id>-<pageId>.htm when the page ID is
     * non-null and non-zero, followed by search=y and the encoded name. For example, id 7 and page
     * 3 give .../category-7-3.htm?search=y&catName=<encoded name>.
     */
    private String generateManualTypeShopCategoryURL(OpenShopCategoryDO shopCategory,
                                                     String parentCatName) {
        StringBuilder shopUrl = new StringBuilder(getShopUrl());
        if (shopCategory.getPageId() == null || shopCategory.getPageId() == 0) {
            shopUrl.append("/category-").append(shopCategory.getId()).append(".htm?");
            shopUrl.append("search=y&catName=").append(
                TBStringUtil.encodeUrl(shopCategory.getName()));
        } else {
            shopUrl.append("/category-").append(shopCategory.getId()).append("-").append(
                shopCategory.getPageId()).append(".htm?");
            shopUrl.append("search=y&catName=").append(
                TBStringUtil.encodeUrl(shopCategory.getName()));

        }
        // The parent ID is added only when it is set and non-zero, so top-level categories carry
        // no parentCatId.
        if (shopCategory.getParentId() != null && shopCategory.getParentId() != 0) {
            shopUrl.append("&parentCatId=").append(shopCategory.getParentId());
        }
        // An explicit parent name takes precedence over the category's own parent name; when both
        // are empty, no parentCatName is added.
        if (StringUtils.isNotEmpty(parentCatName)) {
            shopUrl.append("&parentCatName=").append(TBStringUtil.encodeUrl(parentCatName));
        } else if (StringUtils.isNotEmpty(shopCategory.getParentCatName())) {
            shopUrl.append("&parentCatName=").append(
                TBStringUtil.encodeUrl(shopCategory.getParentCatName()));
        }
        return shopUrl.toString();

    }

    /**
     * Copies the category's stored query conditions unchanged after search=y, then appends scid
     * and the optional parent ID and parent name. When the category has no name of its own,
     * catName is taken from a second lookup.
     */
    private String generateAutoTypeShopCategoryURL(ShopCategoryDO scShopCategory,
                                                   String parentCatName) {
        StringBuilder shopUrl = new StringBuilder(getShopUrl());

        // There is no path segment here: the query string follows the shop URL directly.
        shopUrl.append("?search=y&").append(scShopCategory.getConditions()).append("&scid=").append(
            scShopCategory.getCategoriesID());
        if (scShopCategory.getParentID() != null && scShopCategory.getParentID() != 0) {
            shopUrl.append("&parentCatId=").append(scShopCategory.getParentID());
        }
        if (StringUtils.isNotEmpty(parentCatName)) {
            shopUrl.append("&parentCatName=").append(TBStringUtil.encodeUrl(parentCatName));
        }
        if (StringUtils.isNotEmpty(scShopCategory.getCategoriesName())) {
            shopUrl.append("&catName=").append(
                TBStringUtil.encodeUrl(scShopCategory.getCategoriesName()));
        } else {
            try {
                QueryCategoryDO queryCategoryDO = new QueryCategoryDO();
                // This queries the parent ID, so the fallback catName is the parent category's
                // name; if the lookup finds nothing or throws, catName is left out.
                queryCategoryDO.setCategoriesID(scShopCategory.getParentID());
                queryCategoryDO.setShopID(getCurrentShop().getShopID());
                queryCategoryDO.setApproveStatus(0);
                queryCategoryDO.setType(-1);
                List<ShopCategoryDO> shopCategories = shopReadService
                    .queryShopCateories(queryCategoryDO);
                if (!shopCategories.isEmpty()) {
                    shopUrl.append("&catName=").append(
                        TBStringUtil.encodeUrl(shopCategories.get(0).getCategoriesName()));
                }
            } catch (Exception e) {
                // 查询失败时不带catName
            }
        }
        return shopUrl.toString();

    }

    /**
     * Spring injects the category service here; shopCategoryURI depends on it.
     */
    @Autowired
    public void setShopReadService(ShopReadService shopReadService) {
        this.shopReadService = shopReadService;
    }

    /**
     * Fills the contact-widget pattern with the nick and with its GBKMap.covGBKS2T conversion,
     * each URL-encoded as UTF-8; a blank nick gives an empty string.
     */
    public String contactTag(String userNick) {
        if (StringUtil.isBlank(userNick)) {
            return "";
        }
        // A new formatter is built on each call, so no MessageFormat instance is shared between
        // threads.
        Format contactTagFormat = new MessageFormat(contactTagFormatPattern);
        String tnick = GBKMap.covGBKS2T(userNick);
        String nickForWW = TBStringUtil.encodeUrl(userNick, "UTF-8");
        String tnickForWW = TBStringUtil.encodeUrl(tnick, "UTF-8");
        String contactTagHTML = contactTagFormat.format(new String[] { nickForWW, tnickForWW });
        return contactTagHTML;
    }

    /**
     * The current shop ID fills both id and itemid, and the current user's ID fills the first
     * ownerid.
     */
    public String favoriteLink() {
        ShopDO shopDO = getCurrentShop();
        StringBuilder sb = new StringBuilder();
        // http://favorite.taobao.com/popup/add_collection.htm?id=&itemid=&itemtype=0&ownerid=&itemtype=0&scjjc=2&ownerid=
        sb.append("http://favorite.taobao.com/popup/add_collection.htm?id=");
        sb.append(shopDO.getShopID()).append("&itemid=");
        sb.append(shopDO.getShopID()).append("&itemtype=0&ownerid=");
        sb.append(getCurrentUser().getId()).append("&itemtype=0&scjjc=2&ownerid=");
        return sb.toString();
    }

    /**
     * Returns an anchor that wraps an online-status image; both URLs carry the encoded nick and
     * the style. The link goes to the distributed service when isDistributed is true and to the
     * web IM page otherwise. Any style other than 1 or 2 becomes 1, so 5 gives s=1.
     */
    public String supportTag(String userNickArgument, String alternativeMessage, int styleArgument,
                             boolean isDistributed) {
        /* style是指在线动态图片样式，目前支持1、2，其余按1处理 */
        int style = (styleArgument == 1 || styleArgument == 2) ? styleArgument : 1;

        try {
            // The nick is encoded before concatenation so characters such as & or spaces cannot
            // break the query strings; URLEncoder turns a space into +.
            String userNick = URLEncoder.encode(userNickArgument, "UTF-8");

            StringBuilder linkURLStringBuilder = isDistributed ? new StringBuilder(
                "http://amos.im.alisoft.com/getcid.aw?v=2&uid=").append(userNick).append(
                "&site=cntaobao&s=").append(style).append("&groupid=0&charset=utf-8") : new StringBuilder(
                "http://www.taobao.com/webww/ww.php?ver=3&touid=").append(userNick).append(
                "&siteid=cntaobao&status=").append(style).append("&charset=utf-8");

            // The image always comes from the online-status service, whatever the value of
            // isDistributed; the alt text is HTML-escaped so that quotes cannot close the
            // attribute.
            StringBuilder imageTagHTMLStringBuilder = new StringBuilder(
                "<img border=\"0\" src=\"http://amos.im.alisoft.com/online.aw?v=2&uid=").append(userNick).append(
                "&site=cntaobao&s=").append(style).append("&charset=utf-8\" alt=\"").append(
                StringEscapeUtils.escapeHtml(alternativeMessage)).append("\" />");

            StringBuilder supportTagHTMLStringBuilder = new StringBuilder(
                "<a target=\"_blank\" href=\"").append(linkURLStringBuilder).append("\">").append(
                imageTagHTMLStringBuilder).append("</a>");

            return supportTagHTMLStringBuilder.toString();
        } catch (UnsupportedEncodingException e) {
            logger.error("Get supportTag Error!", e);
            return "";
        }
    }

    /**
     * The shorter overloads chain down to the full form, defaulting in turn to a non-distributed
     * link, style 1 and a fixed alt message.
     */
    public String supportTag(String userNick, String alternativeMessage, int style) {
        return supportTag(userNick, alternativeMessage, style, false);
    }

    public String supportTag(String userNick, String alternativeMessage) {
        return supportTag(userNick, alternativeMessage, 1);
    }

    public String supportTag(String userNick) {
        return supportTag(userNick, "点击这里给我发消息");
    }

	@Override
	public String fetchCouponURI(OpenCouponDO coupon) {
		if(coupon==null||coupon.getActivityId()==null||coupon.getSellerId()==null||coupon.getCouponType()==null){
			return "";
		}
		
		if(coupon.getCouponType().intValue()==0){
		//店铺优惠券
			return String.format(FETCH_SHOP_COUPON_URI, OpenServiceInit.getTaobaoDomain(),coupon.getSellerId(),coupon.getActivityId());

		}else if(coupon.getCouponType().intValue()==1){

			return String.format(FETCH_AUCTION_COUPON_URI,OpenServiceInit.getTaobaoDomain(),coupon.getSellerId(),coupon.getActivityId());
		}
		
		return "";
	}

}
