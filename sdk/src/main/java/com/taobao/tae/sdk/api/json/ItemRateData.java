/*
 * ItemRateData holds one item's id and the buyers' comments on it, as plain getters and setters
 * that a JSON mapper can fill. The comment list and each comment's picture-URL list start empty,
 * so data that leaves them out yields empty lists rather than null. A setter given null still
 * stores null.
 */
package com.taobao.tae.sdk.api.json;

import java.util.ArrayList;
import java.util.List;

/**
 * The rates of one item, as the item rate parameter's JSON data lists them.
 */
public class ItemRateData {

    /**
     * itemId is a Long, so it stays null when the data gives no item id.
     */
    private Long itemId;

    private List<Comment> comments = new ArrayList<Comment>();

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    /** One buyer's comment on the item. */
    public static class Comment {

        /**
         * raterId is a Long, so a comment without a rater id leaves it null.
         */
        private Long raterId;

        private String raterNick;

        /**
         * raterStar is a primitive int, so a missing star count reads as 0 rather than null.
         */
        private int raterStar;

        private String comment;

        /**
         * The date is kept as the raw string, with no parsing or format check here.
         */
        private String date;

        /**
         * Each comment gets its own empty list, so adding pictures to one comment never touches
         * another.
         */
        private List<String> picURLs = new ArrayList<String>();

        public Long getRaterId() {
            return raterId;
        }

        public void setRaterId(Long raterId) {
            this.raterId = raterId;
        }

        public String getRaterNick() {
            return raterNick;
        }

        public void setRaterNick(String raterNick) {
            this.raterNick = raterNick;
        }

        public int getRaterStar() {
            return raterStar;
        }

        public void setRaterStar(int raterStar) {
            this.raterStar = raterStar;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public List<String> getPicURLs() {
            return picURLs;
        }

        public void setPicURLs(List<String> picURLs) {
            this.picURLs = picURLs;
        }
    }
}
