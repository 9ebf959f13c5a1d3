package app.ids;

/**
 * Gives plain names to three drawable resource ids from R.
 */
public final class DrawableIds {

  public static final int resourceIdOne = R.drawable.n_conection_rounded_done_shape;
  public static final int resourceIdTwo = R.drawable.n_conection_textbox_rounded_done_shape;
  public static final int resourceIdThree = R.drawable.n_conection_textbox_rounded_shape;


}
