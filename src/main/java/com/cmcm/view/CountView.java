/*
 * A TextView that stores the int given to setNumber for getNumber, while setNumber displays a
 * Random value from 0 to 99 instead.
 */
package com.cmcm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Random;

public class CountView extends TextView {

  int duration = 1500;

  int number;

  Random random = new Random();

  public CountView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public int getNumber() {
    return number;
  }

  public void setNumber(int number) {
    this.number = number;
    this.setText(String.valueOf(random.nextInt(100)));
  }

}
