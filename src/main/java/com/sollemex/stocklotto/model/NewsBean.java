/*
 * Has no state of its own and only groups two nested row types. DataBean holds an article's id,
 * title, image, date, view count and pin flag, all as strings except pin. FormulaBean holds a
 * how-to's title, body and img, which FormulaAdpter binds to the row and passes on when the row is
 * tapped.
 */
package com.sollemex.stocklotto.model;

/**
 * Rows of the news tab: articles (DataBean) and how-to articles (FormulaBean).
 */
public class NewsBean {

    public static class DataBean {
        private String artide_id;
        private String title;
        private String image;
        private String artide_date;
        private String artide_thai;
        /**
         * The view count is kept as text, so any arithmetic on it needs parsing first.
         */
        private String total_view;
        /**
         * A primitive boolean, so it is false until setPin is called and can never be null.
         */
        private boolean pin;

        public String getArtide_id() {
            return artide_id;
        }

        public void setArtide_id(String artide_id) {
            this.artide_id = artide_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getArtide_date() {
            return artide_date;
        }

        public void setArtide_date(String artide_date) {
            this.artide_date = artide_date;
        }

        public void setArtide_thai(String artide_thai) {
            this.artide_thai = artide_thai;
        }

        public String getTotal_view() {
            return total_view;
        }

        public void setTotal_view(String total_view) {
            this.total_view = total_view;
        }

        public boolean isPin() {
            return pin;
        }

        public void setPin(boolean pin) {
            this.pin = pin;
        }
    }

    public static class FormulaBean {
        private String howto_id;
        private String title;
        private String body;
        /**
         * FormulaAdpter hands this value straight to Glide's load and to the "image" extra without
         * changing it, so it keeps whatever image address form the feed supplies.
         */
        private String img;

        public void setHowto_id(String howto_id) {
            this.howto_id = howto_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }
    }
}
