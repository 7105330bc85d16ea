/*
 * Holds an alert type with two hour counts, set by the constructor and visible only within the
 * package.
 */
package com.synorel.sigilo.dbo;

public class SigiloAlert {

    AlertType type;
    int baseHours;
    int hourAmount;

    public SigiloAlert(AlertType type, int hours, int baseTime) {
        this.type = type;
        this.hourAmount = hours;
        this.baseHours = baseTime;
    }
}
