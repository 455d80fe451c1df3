package com.taobao.tae.sdk.api.json;

import java.util.ArrayList;
import java.util.List;

/**
 * The rates of one item, as the item rate parameter's JSON data lists them.
 */
public class ItemRateData {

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

        private String nick;

        private String content;

        private String date;

        public String getNick() {
            return nick;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }
    }
}
