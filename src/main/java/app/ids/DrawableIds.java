/*
 * Gathers three shape drawable resource IDs as named constants.
 */
package app.ids;

public final class DrawableIds {

  public static final int connectionRoundedDoneShape = R.drawable.n_conection_rounded_done_shape;
  public static final int connectionTextboxRoundedDoneShape = R.drawable.n_conection_textbox_rounded_done_shape;
  public static final int connectionTextboxRoundedShape = R.drawable.n_conection_textbox_rounded_shape;


}
