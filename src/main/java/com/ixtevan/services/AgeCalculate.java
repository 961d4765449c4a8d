package com.ixtevan.services;

/**
 * An age split into whole years, months and days. The constructor takes them in the order days,
 * months, years.
 */
public class AgeCalculate {

    private int days;
    private int months;
    private int years;

    public AgeCalculate(int days, int months, int years) {
        this.days = days;
        this.months = months;
        this.years = years;
    }

    public int getYears() {
        return years;
    }
}
