/*
 * Describes a club plan by id, period, price, credit count and name.
 */
package com.lanbedex.app.model;

public final class ClubPlan {

    public int planId;
    public String period;
    public String price;
    public String credits;
    public String planName;

    /**
     * A null or empty price gives the fixed no-club text; otherwise planName Basic, credits 4 and
     * price 9.99 give "Basic: 4 credits per month for $9.99".
     */
    public final String describe() {
        String price = this.price;
        return (price == null || price.length() == 0) ? "No Club. Individual rentals only" : "" + this.planName + ": " + this.credits + " credits per month for $" + this.price;
    }
    
    @Override
    public final String toString() {
        return planId + "\t" + planName + "\t" + credits + "\t" + price + "\t" + period;
    }

}
