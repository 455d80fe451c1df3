/*
 * Carries one item's fields and derives resized picture URLs from the stored picUrl. Every sizing
 * method first strips a known size suffix from picUrl and then appends a new "_WxH.jpg" suffix.
 * The Integer overloads funnel into the two-string getPictureURL. The static
 * createPictureURLSuffix helpers map sizes onto the accepted set in ItemConstants and fall back to
 * the 160 suffix.
 */
package com.taobao.tae.openservice.domain;

import com.taobao.tae.openservice.ItemConstants;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class OpenItemDO {
	private Long id;// 商品id
	private Double price; // 宝贝价格
	private Double discountPrice;// 折扣之后的价格
	/**
	 * 商品标题
	 */
	private String title;

	/**
	 * 店铺主人的用户id
	 */
	private Long ownerId;

	/**
	 * 商品主图
	 */
	private String picUrl;

	/**
	 * 收藏数
	 */
	private Integer collectedCount;
	/**
	 * 销售数量
	 */
	private Integer soldCount;
	/**
	 * 宝贝评论数量
	 */
	private Long commentCount;

	private List<Integer> shopCategoryId;

	private String itemCategoryId;

    /**
     * Defaults to true, so an item counts as existing until setExist(false) is called.
     */
    private boolean isExist = true;  //是否存在
    
	/**
	 * 获取商品id
	 * 
	 * @return
	 */
	public Long getId() {
		return id;
	}

	/**
	 * 设置商品id
	 * 
	 * @param id
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * 获取商品价格
	 * 
	 * @return
	 */
	public Double getPrice() {
		return price;
	}

	/**
	 * 设置商品价格
	 * 
	 * @param price
	 */
	public void setPrice(Double price) {
		this.price = price;
	}

	/**
	 * 获取商品标题
	 * 
	 * @return
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * 设置商品标题
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 获取店铺主人的用户id
	 * 
	 * @return
	 */
	public Long getOwnerId() {
		return ownerId;
	}

	/**
	 * 设置店铺主人的用户id
	 * 
	 * @param ownerId
	 */
	public void setOwnerId(Long ownerId) {
		this.ownerId = ownerId;
	}

	/**
	 * 获取商品图片互联网可访问路径
	 * 
	 * @return
	 */
	public String getPicUrl() {
		return this.picUrl;
	}

	public String getPicUrl(String pixelSize) {
		return getPictureURL(pixelSize);
	}

	public String getPicUrl(String width, String height) {
		return getPictureURL(width, height);
	}

	/**
	 * Returns picUrl untouched when either the token or picUrl is blank. For example, picUrl
	 * "a.jpg_160x160.jpg" with "310x310" gives "a.jpg_310x310.jpg", and with "b" it gives
	 * "a.jpg_b.jpg".
	 */
	public String getPictureURL(String pixelWidthAndHeight) {
		String picUrl = this.getPicUrl();
		if (!StringUtils.isNotBlank(pixelWidthAndHeight)) {
			return picUrl;
		}
		if (!StringUtils.isNotBlank(picUrl)) {
			return picUrl;
		}

		// 替换掉格式为 _(pixel_size)x(pixel_size).jpg 的图片
		picUrl = picUrl.replaceAll("_\\d+x\\d+\\.jpg", "");
		// 替换掉_b.jpg
		picUrl = StringUtils.replace(picUrl, "_b.jpg", "");
		// 替换掉_sum.jpg
		picUrl = StringUtils.replace(picUrl, "_sum.jpg", "");
		// 替换掉_m.jpg
		picUrl = StringUtils.replace(picUrl, "_m.jpg", "");
		// Stripping comes before appending, so resizing an already-sized URL replaces its suffix
		// instead of stacking a second one. The regex is unanchored and removes such a size
		// anywhere in the URL.
		StringBuilder picURLBuilder = new StringBuilder(picUrl);
		picURLBuilder.append("_");
		picURLBuilder.append(pixelWidthAndHeight);
		// A purely numeric token is treated as a square side and doubled, so "200" becomes
		// "200x200". Blank tokens were rejected above, so isNumeric returning true for an empty
		// string never matters here.
		if (StringUtils.isNumeric(pixelWidthAndHeight)) {
			picURLBuilder.append("x").append(pixelWidthAndHeight);
		}
		picURLBuilder.append(".jpg");
		picUrl = picURLBuilder.toString();
		return picUrl;
	}

	/**
	 * When only one side is given, it is used for both. For example, width null and height "80"
	 * turn "a.jpg_b.jpg" into "a.jpg_80x80.jpg".
	 */
	public String getPictureURL(String width, String height) {
		String picUrl = this.getPicUrl();
		if (StringUtils.isBlank(picUrl)) {
			return picUrl;
		}
		if (StringUtils.isBlank(width) && StringUtils.isBlank(height)) {
			return picUrl;
		}

		// 替换掉格式为 _(pixel_size)x(pixel_size).jpg 的图片
		picUrl = picUrl.replaceAll("_\\d+x\\d+\\.jpg", "");
		// 替换掉_b.jpg
		picUrl = StringUtils.replace(picUrl, "_b.jpg", "");
		// 替换掉_sum.jpg
		picUrl = StringUtils.replace(picUrl, "_sum.jpg", "");
		// 替换掉_m.jpg
		picUrl = StringUtils.replace(picUrl, "_m.jpg", "");
		String picURLWithPixelSize;
		if (width == null || width.isEmpty()) {
			picURLWithPixelSize = picUrl + "_" + height + "x" + height + ".jpg";
		} else {
			if (height == null || height.isEmpty()) {
				picURLWithPixelSize = picUrl + "_" + width + "x" + width + ".jpg";
			} else {
				picURLWithPixelSize = picUrl + "_" + width + "x" + height + ".jpg";
			}

		}
		return picURLWithPixelSize;
	}

	public String getPictureURL(Integer width, Integer height) {
		// Both arguments are converted with toString, so neither may be null.
		return this.getPictureURL(width.toString(), height.toString());
	}

	/**
	 * 获取商品图片互联网可访问路径
	 * 
	 * @param width
	 * @param height
	 * @return
	 */
	public String getPicUrl(Integer width, Integer height) {
		return this.getPictureURL(width, height);
	}

	/**
	 * 获取商品图片互联网可访问路径
	 * 
	 * @param pixelSize
	 * @return
	 */
	public String getPicUrl(Integer pixelSize) {
		// Unlike the other sizing methods, a null or empty picUrl yields "" rather than null. A
		// null or non-positive size returns picUrl unchanged; otherwise 120 produces a
		// "_120x120.jpg" suffix through the two-Integer path.
		String pictureURL = this.getPicUrl();
		if ((pictureURL == null) || pictureURL.isEmpty()) {
			return "";
		}
		if (pixelSize == null || pixelSize < 1) {
			return pictureURL;
		}

		String picURLWithPixelSize = getPicUrl(pixelSize, pixelSize);

		return picURLWithPixelSize;
	}

	/**
	 * Cuts the URL at the first "_160x160.jpg", so "a.jpg_160x160.jpg" gives "a.jpg". A URL
	 * without that suffix is returned whole.
	 */
	static String getPictureURLWithoutSuffix(String pictureURL) {
		int endIndex = pictureURL.indexOf(ItemConstants.DEFAULT_PICTURE_FILE_NAME_SUFFIX);
		String pictureURLWithoutSuffix = (endIndex < 0) ? pictureURL : pictureURL.substring(0, endIndex);
		return pictureURLWithoutSuffix;
	}

	static String createPictureURLSuffix(Integer pixelSize) {
		if ((pixelSize == null) || (pixelSize < 1)) {
			return "";
		}
		String pictureURLSuffix;
		// 160 and 120 build their suffix directly, and 220 maps to "_b.jpg". Other sizes go
		// through the string overload: 100 gives "_100x100.jpg", while 50 is not in the set and
		// falls back to "_160x160.jpg".
		switch (pixelSize) {
		case 160:
		case 120:
			pictureURLSuffix = "_" + pixelSize + "x" + pixelSize + ".jpg";
			break;
		case 220:
			pictureURLSuffix = "_b.jpg";
			break;
		default:
			String widthAndHeightPixel = "" + pixelSize + "x" + pixelSize;
			pictureURLSuffix = createPictureURLSuffix(widthAndHeightPixel);
		}
		return pictureURLSuffix;
	}

	static final String createPictureURLSuffix(String pixelWidthAndHeight) {
		// The 220 check runs first, so "220" and any "220x..." give "_b.jpg" even though "220x220"
		// is also in the set. A token without "x" is doubled before the lookup.
		if ("220".equals(pixelWidthAndHeight) || pixelWidthAndHeight.startsWith("220x")) {
			return "_b.jpg";
		}
		String pixelWidthAndHeight_ = (pixelWidthAndHeight.contains("x")) ? pixelWidthAndHeight : (pixelWidthAndHeight + "x" + pixelWidthAndHeight);
		String pictureURLSuffix = (ItemConstants.SUPPORTED_PICTURE_PIXELS.contains(pixelWidthAndHeight_)) ? "_" + pixelWidthAndHeight_ + ".jpg" : ItemConstants.DEFAULT_PICTURE_FILE_NAME_SUFFIX;
		return pictureURLSuffix;
	}

	/**
	 * Joins the two sides as "WxH", so a size such as "310x250" misses the set and returns the 160
	 * default.
	 */
	static final String createPictureURLSuffix(String pixelWidth, String pixelHeigth) {
		return createPictureURLSuffix(pixelWidth + "x" + pixelHeigth);
	}

	/**
	 * 设置商品图片互联网可访问路径
	 * 
	 * @param picUrl
	 */
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	/**
	 * 获取收藏数
	 * 
	 * @return
	 */
	public Integer getCollectedCount() {
		return collectedCount;
	}

	/**
	 * 设置收藏数
	 * 
	 * @param collectedCount
	 */
	public void setCollectedCount(Integer collectedCount) {
		this.collectedCount = collectedCount;
	}

	/**
	 * 获取销售数量
	 * 
	 * @return
	 */
	public Integer getSoldCount() {
		return soldCount;
	}

	/**
	 * 设置销售数量
	 * 
	 * @param soldCount
	 */
	public void setSoldCount(Integer soldCount) {
		this.soldCount = soldCount;
	}

	public List<Integer> getShopCategoryId() {
		return shopCategoryId;
	}

	public void setShopCategoryId(List<Integer> shopCategoryId) {
		this.shopCategoryId = shopCategoryId;
	}

	public String getItemCategoryId() {
		return itemCategoryId;
	}

	public void setItemCategoryId(String itemCategoryId) {
		this.itemCategoryId = itemCategoryId;
	}

	public Long getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(Long commentCount) {
		this.commentCount = commentCount;
	}

    public boolean isExist() {
        return isExist;
    }

    public void setExist(boolean exist) {
        isExist = exist;
    }

    public Double getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(Double discountPrice) {
        this.discountPrice = discountPrice;
    }
}
