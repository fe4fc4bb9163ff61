package me.sendfiles2.dsp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class animator {
        public static final int animation=0x7f040000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int button_color=0x7f080000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
    }
    public static final class id {
        public static final int action_settings=0x7f0a002f;
        public static final int bNext=0x7f0a002b;
        public static final int bStart=0x7f0a002c;
        public static final int bStop=0x7f0a002d;
        public static final int button1=0x7f0a0000;
        public static final int button2=0x7f0a0001;
        public static final int imageView1=0x7f0a002e;
        public static final int seekBar1=0x7f0a0005;
        public static final int seekBar10=0x7f0a0029;
        public static final int seekBar2=0x7f0a0009;
        public static final int seekBar3=0x7f0a000d;
        public static final int seekBar4=0x7f0a0011;
        public static final int seekBar5=0x7f0a0015;
        public static final int seekBar6=0x7f0a0019;
        public static final int seekBar7=0x7f0a001d;
        public static final int seekBar8=0x7f0a0021;
        public static final int seekBar9=0x7f0a0025;
        public static final int tableLayout1=0x7f0a0002;
        public static final int tableRow1=0x7f0a0003;
        public static final int tableRow10=0x7f0a0027;
        public static final int tableRow2=0x7f0a0007;
        public static final int tableRow3=0x7f0a000b;
        public static final int tableRow4=0x7f0a000f;
        public static final int tableRow5=0x7f0a0013;
        public static final int tableRow6=0x7f0a0017;
        public static final int tableRow7=0x7f0a001b;
        public static final int tableRow8=0x7f0a001f;
        public static final int tableRow9=0x7f0a0023;
        public static final int textView1=0x7f0a0004;
        public static final int textView10=0x7f0a0028;
        public static final int textView2=0x7f0a0008;
        public static final int textView3=0x7f0a000c;
        public static final int textView4=0x7f0a0010;
        public static final int textView5=0x7f0a0014;
        public static final int textView6=0x7f0a0018;
        public static final int textView7=0x7f0a001c;
        public static final int textView8=0x7f0a0020;
        public static final int textView9=0x7f0a0024;
        public static final int tvdB1=0x7f0a0006;
        public static final int tvdB10=0x7f0a002a;
        public static final int tvdB2=0x7f0a000a;
        public static final int tvdB3=0x7f0a000e;
        public static final int tvdB4=0x7f0a0012;
        public static final int tvdB5=0x7f0a0016;
        public static final int tvdB6=0x7f0a001a;
        public static final int tvdB7=0x7f0a001e;
        public static final int tvdB8=0x7f0a0022;
        public static final int tvdB9=0x7f0a0026;
    }
    public static final class layout {
        public static final int activity_lpf=0x7f030000;
        public static final int activity_main=0x7f030001;
        public static final int activity_the_app=0x7f030002;
    }
    public static final class menu {
        public static final int l=0x7f090000;
        public static final int main=0x7f090001;
        public static final int the_app=0x7f090002;
    }
    public static final class string {
        public static final int action_settings=0x7f060001;
        public static final int app_name=0x7f060000;
        public static final int hello_world=0x7f060002;
        public static final int title_activity_lpf=0x7f060003;
        public static final int title_activity_the_app=0x7f060004;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
