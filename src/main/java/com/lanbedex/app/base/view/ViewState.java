/*
 * Mutable holder of a screen's title, message and data plus request and result codes. reset clears
 * every field and puts both codes back to -1, their initial value.
 */
package com.lanbedex.app.base.view;

public class ViewState {
   public String title;
   public String message;
   public Object data;
   private Object tag;
   private Object payload;
   private Object extra;
   private int requestCode = -1;
   private int resultCode = -1;

   public ViewState() {
   }

   public void reset() {
      requestCode = -1;
      title = null;
      message = null;
      resultCode = -1;
      data = null;
      tag = null;
      payload = null;
      extra = null;
   }
}
