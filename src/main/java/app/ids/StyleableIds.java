package app.ids;

/**
 * The state and type fields hold R.styleable values, not attribute ids.
 */
public final class StyleableIds {

  public static final int stateZero = R.styleable.CBIconView_base_icon_state;

  public static final int stateOne = R.styleable.CBIconView_use_local_state;

  public static final int stateTwo = R.styleable.CBIconView_dark_style_state;

  public static final int typeZero = R.styleable.CBCategorizedLinkImageViewLayout_link_state;

  public static final int typeOne = R.styleable.CBCategorizedLinkImageViewLayout_link_provider;

  /**
   * Code that reads these arrays looks entries up by position, so keep their order.
   */
  public static final int[] attrSetOne = {16843173, 16843551, 16844359, R.attr.chprocessor,
      R.attr.webfloatdefaultstates};

  public static final int[] attrSetTwo = {R.attr.chprovidebacknode, R.attr.cxselectd, R.attr.cyselectd, R.attr.lnthtime, R.attr.wytachecurrent, R.attr.ntbtstrbry, R.attr.ntcbstrems};

  public static final int[] attrSetThree = {16844082, 16844083, 16844095, 16844143, 16844144, R.attr.ordate, R.attr.btstrynode, R.attr.cpsetdata, R.attr.cpcurrentdataname, R.attr.pnstrpage};

  /**
   * This set and the next share their first and last ids, in the same order.
   */
  public static final int[] attrSetFour = {16842755, 16842960, 16842961};

  public static final int[] attrSetFive = {16842755, 16842961};

  public static final int[] attrSetSix = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

  public static final int[] attrSetSeven = {16843173, 16844052};

}
