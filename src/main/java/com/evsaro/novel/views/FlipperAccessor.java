package com.evsaro.novel.views;

/**
 * Public handle that forwards three-string calls into the owning PageFlipper.
 */
public final class FlipperAccessor {
  final PageFlipper flipper;
  
  public FlipperAccessor(PageFlipper flipper) {
    this.flipper = flipper;
  }
  
  /**
   * Returns whatever the flipper's access method returns for the three strings.
   */
  public final Object invokeFlipper(String first, String second, String third) {
    return this.flipper.createPagerUnit(first, 0, second, third);
  }
}
