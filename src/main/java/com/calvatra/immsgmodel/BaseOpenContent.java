/*
 * Both send and show probabilities are fixed at 1.0 for every subclass, whatever the condition.
 */
package com.calvatra.immsgmodel;

public abstract class BaseOpenContent extends BaseContent {

    @Override
    public double probabilityOfSend(int condition) {
        return 1.0d;
    }

    @Override
    public double probabilityOfShow(int condition) {
        return 1.0d;
    }
}
