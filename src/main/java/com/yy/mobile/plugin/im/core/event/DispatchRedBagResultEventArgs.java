/*
 * Immutable event payload holding an integer result code and a long total amount, both set once in
 * the constructor; toString prints them for logging.
 */
package com.yy.mobile.plugin.im.core.event;

public final class DispatchRedBagResultEventArgs {

    private final int result;
    private final long totalAmount;

    public int getResult() {
        return result;
    }

    public long getTotalAmount() {
        return totalAmount;
    }

    public DispatchRedBagResultEventArgs(int result, long totalAmount) {
        this.result = result;
        this.totalAmount = totalAmount;
    }

    @Override
    public String toString(){
        return "{DispatchRedBagResultEventArgs  result :"+result+" totalAmount :"+totalAmount+"}";
    }
}
