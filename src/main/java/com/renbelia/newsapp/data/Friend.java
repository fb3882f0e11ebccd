/*
 * Plain mutable holder for one friend's id, name, picture, price and isSteal value, filled through
 * setters; price is kept as text, so callers parse it before any arithmetic.
 */
package com.renbelia.newsapp.data;

public class Friend {
    private int id;
    private String name;
    private String pic;
    private String price;
    /**
     * Stored as an int, not a boolean; this class gives its values no meaning.
     */
    private int isSteal;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getIsSteal() {
        return isSteal;
    }

    public void setIsSteal(int isSteal) {
        this.isSteal = isSteal;
    }
}
