package com.github.jalriria.adv;

public final class R {
  private R() {}

  public static final class attr {
    public static final int adv___dotBlinkingColor=0x7f04002b;

    public static final int adv___dotCount=0x7f04002c;

    public static final int adv___dotNeutralColor=0x7f04002d;

    public static final int adv___dotRadius=0x7f04002e;

    public static final int cv___color=0x7f040114;

    public static final int cv___filled=0x7f040115;

    public static final int cv___radius=0x7f040116;

    private attr() {}
  }

  public static final class id {
    public static final int v_animated_dots___linearlayout_parent=0x7f0904fc;

    private id() {}
  }

  public static final class layout {
    public static final int v_animated_dots=0x7f0c0139;

    private layout() {}
  }

  public static final class string {
    public static final int app_name=0x7f11003d;

    private string() {}
  }

  public static final class styleable {
    public static final int AnimatedDotsView_adv___dotBlinkingColor=0;

    public static final int AnimatedDotsView_adv___dotCount=1;

    public static final int AnimatedDotsView_adv___dotNeutralColor=2;

    public static final int AnimatedDotsView_adv___dotRadius=3;

    public static final int[] AnimatedDotsView={
      0x7f04002b, 0x7f04002c, 0x7f04002d, 0x7f04002e
    };

    public static final int CircleView_cv___color=0;

    public static final int CircleView_cv___filled=1;

    public static final int CircleView_cv___radius=2;

    public static final int[] CircleView={
      0x7f040114, 0x7f040115, 0x7f040116
    };

    private styleable() {}
  }
}
