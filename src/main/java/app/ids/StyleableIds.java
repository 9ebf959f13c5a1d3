/*
 * Named copies of styleable indices and attribute ID arrays. The int constants are indices into
 * the CBIconView and CBCategorizedLinkImageViewLayout styleable arrays. Each int array is an
 * ordered attribute set, and an attribute's position in the array is the index it is read at from
 * a TypedArray.
 */
package app.ids;

public final class StyleableIds {

  public static final int baseIconState = R.styleable.CBIconView_base_icon_state;

  public static final int useLocalState = R.styleable.CBIconView_use_local_state;

  public static final int darkStyleState = R.styleable.CBIconView_dark_style_state;

  public static final int linkState = R.styleable.CBCategorizedLinkImageViewLayout_link_state;

  public static final int linkProvider = R.styleable.CBCategorizedLinkImageViewLayout_link_provider;

  /**
   * Mixes framework and app attributes; reordering entries shifts the read index of every later
   * one.
   */
  public static final int[] colorStateListItem = {android.R.attr.color, android.R.attr.alpha, android.R.attr.lStar, R.attr.chprocessor,
      R.attr.webfloatdefaultstates};

  public static final int[] fontFamily = {R.attr.chprovidebacknode, R.attr.cxselectd, R.attr.cyselectd, R.attr.lnthtime, R.attr.wytachecurrent, R.attr.ntbtstrbry, R.attr.ntcbstrems};

  public static final int[] fontFamilyFont = {android.R.attr.font, android.R.attr.fontWeight, android.R.attr.fontStyle, android.R.attr.ttcIndex, android.R.attr.fontVariationSettings, R.attr.ordate, R.attr.btstrynode, R.attr.cpsetdata, R.attr.cpcurrentdataname, R.attr.pnstrpage};

  /**
   * Here tag is at index 2.
   */
  public static final int[] fragment = {android.R.attr.name, android.R.attr.id, android.R.attr.tag};

  /**
   * This set leaves out id, so tag sits at index 1 instead of the 2 it has in fragment.
   */
  public static final int[] fragmentContainerView = {android.R.attr.name, android.R.attr.tag};

  /**
   * Twelve framework attributes, read at indices 0 to 11 in the order listed.
   */
  public static final int[] gradientColor = {android.R.attr.startColor, android.R.attr.endColor, android.R.attr.type, android.R.attr.centerX, android.R.attr.centerY, android.R.attr.gradientRadius, android.R.attr.tileMode, android.R.attr.centerColor, android.R.attr.startX, android.R.attr.startY, android.R.attr.endX, android.R.attr.endY};

  public static final int[] gradientColorItem = {android.R.attr.color, android.R.attr.offset};

}
