/*
 * Stores one customer's id, account type, credits, contact and card fields, exposed through a
 * static instance slot. Its checks compare credits with a Movie price and test whether an id or
 * card number is set.
 */
package com.lanbedex.app.model;

public final class Customer {

    private static Customer INSTANCE;

    public int customerId;
    public int accountType;
    public int credits;
    public String lastName;
    public String email;
    public String region;
    public String postalCode;
    public String phoneNumber;
    public String firstName;
    public String city;
    public String cardNumber;
    public String street;

    public static final Customer getInstance() {
        return INSTANCE;
    }

    public static final void setInstance(Customer customer) {
        Customer.INSTANCE = customer;
    }

    /**
     * Equal values count as affordable: credits 3 against price 3 return true, against price 4
     * false.
     */
    public final boolean canAfford(Movie movie) {
        return this.credits >= movie.price;
    }

    /**
     * A customerId of 0 is treated as no id.
     */
    public final boolean hasId() {
        return customerId != 0;
    }

    public final boolean hasCard() {
        String cardNumber = this.cardNumber;
        return (cardNumber != null && cardNumber.length() > 0) ? true : false;
    }

    @Override
    public final String toString() {
        return "email=" + this.email + " credits=" + this.credits + " id=" + this.customerId + " cc#=" + this.cardNumber;
    }

}
