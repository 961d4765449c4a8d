package com.ixtevan.services;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AgeCalculateTest {

    // The age screens pass days, months, years in that order and show only the years.
    @Test
    public void yearsAreTheThirdConstructorArgument() {
        assertEquals(33, new AgeCalculate(24, 6, 33).getYears());
    }
}
