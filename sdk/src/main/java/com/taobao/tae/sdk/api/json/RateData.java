package com.taobao.tae.sdk.api.json;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of a rate list, as the rate centre answers them in JSON.
 */
public class RateData {

	private List<Comment> comments = new ArrayList<Comment>();

	public List<Comment> getComments() {
		return comments;
	}

	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}

	/** One comment: its id, who wrote it, the item's sku, the text and the date. */
	public static class Comment {

		private Long auctionNumId;
		private String displayUserNick;
		private String auctionSku;
		private String rateContent;
		private String rateDate;

		public Long getAuctionNumId() {
			return auctionNumId;
		}

		public void setAuctionNumId(Long auctionNumId) {
			this.auctionNumId = auctionNumId;
		}

		public String getDisplayUserNick() {
			return displayUserNick;
		}

		public void setDisplayUserNick(String displayUserNick) {
			this.displayUserNick = displayUserNick;
		}

		public String getAuctionSku() {
			return auctionSku;
		}

		public void setAuctionSku(String auctionSku) {
			this.auctionSku = auctionSku;
		}

		public String getRateContent() {
			return rateContent;
		}

		public void setRateContent(String rateContent) {
			this.rateContent = rateContent;
		}

		public String getRateDate() {
			return rateDate;
		}

		public void setRateDate(String rateDate) {
			this.rateDate = rateDate;
		}
	}
}
