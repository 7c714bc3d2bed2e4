/*
 * Contract between the payment logic and the form on screen. The show, hide and set methods change
 * what is displayed, and the getters read back what the user entered, every card field as a
 * String.
 */
package com.lanbedex.app.listener;

/**
 * The payment form: club plan radios (codes 1, 2, 3, and 0 for none), card fields and the movie
 * being rented.
 */
public interface CreditCardFormView extends CatalogListener {
    public void showForm();
    public void showPlanSection();
    public void showMovieInfo();
    public void hidePlanRadioD();
    public void setSmallPrint(String text);
    /**
     * Fills both name fields in one call; the values are read back through getFirstName and
     * getLastName.
     */
    public void setFirstAndLastName(String firstName, String lastName);
    public String getFirstName();
    public String getLastName();
    public String getCardType();
    public String getCardNumber();
    public String getExpireMonth();
    public String getExpireYear();
    public String getSecurityCode();
    public String getCountry();
    public String getZipCode();
    /**
     * The checked plan among A, B and C, or 0.
     */
    public int getSelectedPlan();
    /**
     * The checked plan, D giving 0.
     */
    public int getPlanSelection();
}
