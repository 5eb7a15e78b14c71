package com.callatro.testfresco;

public final class R {
    public static final class attr {
        public static final int actualImageScaleType=0x7f010055;
        public static final int backgroundImage=0x7f010056;
        public static final int fadeDuration=0x7f01004a;
        public static final int failureImage=0x7f010050;
        public static final int failureImageScaleType=0x7f010051;
        public static final int overlayImage=0x7f010057;
        public static final int placeholderImage=0x7f01004c;
        public static final int placeholderImageScaleType=0x7f01004d;
        public static final int pressedStateOverlayImage=0x7f010058;
        public static final int progressBarAutoRotateInterval=0x7f010054;
        /**  Name of the custom attribute to set the progressbar Drawable. */
        public static final int progressBarImage=0x7f010052;
        /**  Name of the custom attribute to set the progressbar Drawable ScaleType. */
        public static final int progressBarImageScaleType=0x7f010053;
        public static final int retryImage=0x7f01004e;
        public static final int retryImageScaleType=0x7f01004f;
        public static final int roundAsCircle=0x7f010059;
        /** Name of the custom attribute to set bottom left rounding corner radius. */
        public static final int roundBottomLeft=0x7f01005e;
        /** Name of the custom attribute to set bottom right rounding corner radius. */
        public static final int roundBottomRight=0x7f01005d;
        /** Name of the custom attribute to set top left rounding corner radius. */
        public static final int roundTopLeft=0x7f01005b;
        /** Name of the custom attribute to set top right rounding corner radius. */
        public static final int roundTopRight=0x7f01005c;
        public static final int roundWithOverlayColor=0x7f01005f;
        public static final int roundedCornerRadius=0x7f01005a;
        public static final int roundingBorderColor=0x7f010061;
        public static final int roundingBorderWidth=0x7f010060;
        /** Name of the custom attribute to set the view aspect ratio. */
        public static final int viewAspectRatio=0x7f01004b;
    }
    public static final class drawable {
        public static final int gif1=0x7f020117;
        public static final int ic_launcher=0x7f02012a;
    }
    public static final class id {
        public static final int button1=0x7f100075;
        public static final int img=0x7f10055a;
    }
    public static final class layout {
        public static final int activity_main=0x7f040045;
    }
    public static final class string {
        public static final int app_name=0x7f0900ae;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0b007b;
        public static final int AppTheme=0x7f0b007c;
    }
    public static final class styleable {
        public static final int[] GenericDraweeView = {
                0x7f01004a, 0x7f01004b, 0x7f01004c, 0x7f01004d,
                0x7f01004e, 0x7f01004f, 0x7f010050, 0x7f010051,
                0x7f010052, 0x7f010053, 0x7f010054, 0x7f010055,
                0x7f010056, 0x7f010057, 0x7f010058, 0x7f010059,
                0x7f01005a, 0x7f01005b, 0x7f01005c, 0x7f01005d,
                0x7f01005e, 0x7f01005f, 0x7f010060, 0x7f010061
        };
        public static final int GenericDraweeView_actualImageScaleType = 11;
        public static final int GenericDraweeView_backgroundImage = 12;
        public static final int GenericDraweeView_fadeDuration = 0;
        public static final int GenericDraweeView_failureImage = 6;
        public static final int GenericDraweeView_failureImageScaleType = 7;
        public static final int GenericDraweeView_overlayImage = 13;
        public static final int GenericDraweeView_placeholderImage = 2;
        public static final int GenericDraweeView_placeholderImageScaleType = 3;
        public static final int GenericDraweeView_pressedStateOverlayImage = 14;
        public static final int GenericDraweeView_progressBarAutoRotateInterval = 10;
        public static final int GenericDraweeView_progressBarImage = 8;
        public static final int GenericDraweeView_progressBarImageScaleType = 9;
        public static final int GenericDraweeView_retryImage = 4;
        public static final int GenericDraweeView_retryImageScaleType = 5;
        public static final int GenericDraweeView_roundAsCircle = 15;
        /** Name of the custom attribute to set bottom left rounding corner radius. */
        public static final int GenericDraweeView_roundBottomLeft = 20;
        /** Name of the custom attribute to set bottom right rounding corner radius. */
        public static final int GenericDraweeView_roundBottomRight = 19;
        /** Name of the custom attribute to set top left rounding corner radius. */
        public static final int GenericDraweeView_roundTopLeft = 17;
        /** Name of the custom attribute to set top right rounding corner radius. */
        public static final int GenericDraweeView_roundTopRight = 18;
        public static final int GenericDraweeView_roundWithOverlayColor = 21;
        public static final int GenericDraweeView_roundedCornerRadius = 16;
        public static final int GenericDraweeView_roundingBorderColor = 23;
        public static final int GenericDraweeView_roundingBorderWidth = 22;
        public static final int GenericDraweeView_viewAspectRatio = 1;
    }
}
