/*
 * Rounds doubles and BigDecimals to a number of decimal places, with half-up, half-down, half-even
 * and half-step variants and one for pips. The double methods share one pattern: strip the sign,
 * build a power-of-ten factor from the places, scale, round to an integer, scale back and restore
 * the sign. Negative places round to tens, hundreds and so on, and the factor is widened so a
 * nonzero value never rounds to zero. The BigDecimal versions turn decimal places into a
 * significant-digit MathContext.
 */
package com.dalralix.dds2.greed.util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class RoundUtils {

    public static int roundFast(final double v) {
        // Adds half in the direction of the sign, then the int cast truncates toward zero: 2.5
        // gives 3, -2.5 gives -3, 2.4 gives 2.
        return (int) (Math.signum(v) * 0.5 + v);
    }

    /**
     * Classical round-half-up, with sign taken into account. Possible inputs and results
     * 
     * <pre>
     * roundHalfUp(-1.f,5) = -1.f
     * roundHalfUp(-1.2f,5) = -1.2f
     * roundHalfUp(-50.67f,1) = -50.7f
     * </pre>
     * 
     * @see java.lang.Math#rint(double)
     */
    public static double roundHalfUp(double value, int decPlaces) {
        return round(value, decPlaces);
    }

    public static double round(double value, int places) {
        if (Double.isNaN(value)) {
            return value;
        }
        boolean neg=false;
        if(value<0){
            neg=true;
            value = -value;
        }
        if(value ==0.0) return value;
        double factor =1.0;
        int p=places;
        while(p > 0){
            factor *= 10;
            p--;
        }
        while(p < 0){
            // Negative places shrink the factor tenfold per step but stop before the scaled value
            // falls below 1: round(1234, -2) ends with factor 0.01 and gives 1200, while round(5,
            // -2) keeps factor 1 and returns 5.
            if (( (value * factor) / 10.0 ) < 1.0 ){break;}
            factor /=10.0;
            p++;
        }
        // Widens the factor until one digit sits left of the point, so round(0.003, 2) scales by
        // 1000 and returns about 0.003, not 0.
        while( (value * factor) < 1.0 ){
            factor *= 10;
        }
        value = value * factor;
        // The value is non-negative here, so adding 0.5 and truncating rounds half up: 12345.6
        // gives 12346, and round(123.456, 2) is about 123.46.
        long tmp = (long)(value + 0.5);
        value = (double)tmp/factor;
        return neg? -value : value;
    }
    
    public static BigDecimal round(BigDecimal value, int places, RoundingMode roundingMode) {
        // Precision minus scale counts the digits before the point, e.g. 123.456 gives 6 - 3 = 3;
        // adding places gives significant digits, 5 for places 2, so 123.46.
        int currentPlaces = value.precision() - value.scale();
        currentPlaces = currentPlaces + places;
        // MathContext precision 0 means unlimited, so at least one digit is kept instead; 0.0004
        // with places 2 stays 0.0004.
        if(currentPlaces <= 0){
            currentPlaces = 1;
        }
        value = value.round(new MathContext(currentPlaces, roundingMode));
        return value.stripTrailingZeros();
    }

    public static double roundHalfDown(double value, int decPlaces) {
        boolean neg=false;
        if(value<0){
            neg=true;
            value = -value;
        }
        if(value ==0) return value;
        double factor =1.0;
        int p=decPlaces;
        while(p > 0){
            factor *= 10;
            p--;
        }
        while(p < 0){
            if (( (value * factor) / 10.0 ) < 1.0 ){break;}
            factor /=10.0;
            p++;
        }
        while( (value * factor) < 1.0 ){
            factor *= 10;
        }
        value = value * factor;
        // ceil(x - 0.5) sends exact halves down and the rest to the nearest integer: 2.5 gives 2,
        // 2.6 gives 3.
        value = Math.ceil(value - 0.5);
        value = value/factor;
        return neg? -value : value;
    }

    /**
     * Implementation similar to Math.rint(double a)
     */
    public static double roundHalfEven(double value, int decPlaces) {
        boolean neg=false;
        if(value<0){
            neg=true;
            value = -value;
        }
        if(value ==0) return value;
        double factor =1.0;
        int p=decPlaces;
        while(p > 0){
            factor *= 10;
            p--;
        }
        while(p < 0){
            if (( (value * factor) / 10.0 ) < 1.0 ){break;}
            factor /=10.0;
            p++;
        }
        while( (value * factor) < 1.0 ){
            factor *= 10;
        }
        value = value * factor;

        final double twoToThe52 = (1L << 52); // 2^52
        if (value < twoToThe52) {
            // Below 2^52, a double has no fraction bits left after adding 2^52, so the sum rounds
            // to an integer half-to-even under IEEE: 2.5 gives 2, 3.5 gives 4.
            value = (value + twoToThe52) - twoToThe52;
        }

        value = value/factor;
        return neg? -value : value;
    }

    /**
     * Method rounds value to 0.5 or integers
     *
     * @param value
     * @param places
     */
    public static BigDecimal round05(BigDecimal value, int places) {
        BigDecimal bd2 = BigDecimal.valueOf(2);
        // Doubling, rounding to whole units and halving gives steps of 0.5: 1.3 with places 0
        // becomes 2.6, then 3.
        value = value.multiply(bd2);
        int currentPlaces = value.precision() - value.scale();
        currentPlaces = currentPlaces + places;
        if(currentPlaces <= 0){
            currentPlaces = 1;
        }
        value = value.round(new MathContext(currentPlaces, RoundingMode.HALF_UP));
        // Scale places + 1 keeps the half digit, so 3 / 2 comes back as 1.5; negative places use
        // scale 0.
        value = value.divide(bd2, places < 0 ? 0 : places + 1, RoundingMode.CEILING);  
        return value;
    }
    /**
     * Rounds the given value to half a pip.
     * @param value
     */
    public static double round05Pips(double value) {
        int decPlaces;
        // Values up to 20 use 10000 and larger ones 100, so the half step is 0.00005 or 0.005.
        if (value <= 20.0) {
            decPlaces = 10000;
        } else {
            decPlaces = 100;
        }

        // scale value with decPlaces, then x10,
        value = value*decPlaces*10.0;
        // then +0.5 with int casting to floor
        int shortValue = (int) (value + 0.5);
        // then x2 => round to 0.5
        shortValue = 2*shortValue;
        // then /10 => round to 0.5
        shortValue = (int)((double)shortValue/10.0 + 0.5);
        // then /2
        value = (double)shortValue/2.0;
        // and scale value back with decPlaces
        value = value/decPlaces;
        // For 1.23456 the steps give 123456, then 24691, then 12345.5, so about 1.23455.
        return value;
    }

    /**
     * Method rounds value to 0.5 or integers
     *
     * @param value
     * @param places
     */
    public static double round05(double value, int places) {
        boolean neg=false;
        if(value<0){
            neg=true;
            value = -value;
        }
        if(value ==0.0) return value;
        double factor =1.0;
        int p=places;
        while(p > 0){
            factor *= 10;
            p--;
        }
        while(p < 0){
            if (( (value * factor) / 10.0 ) < 1.0 ){break;}
            factor /=10.0;
            p++;
        }
        while( (value * factor) < 1.0 ){
            factor *= 10;
        }
        value = value * factor;

        // Same halving trick on the scaled value: 1.3 with places 0 gives 2.6, rounds to 3, halves
        // to 1.5.
        value = value*2;
        long tmp = (long)(value + 0.5);
        value = (double)tmp/2.0;
        value =value/factor;
        return neg? -value : value;
    }

}
