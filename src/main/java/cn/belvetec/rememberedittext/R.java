package cn.belvetec.rememberedittext;

public final class R {
    private R() {}

    public static final class styleable {
        private styleable() {}

        public static final int[] RememberEditText = { 2130903084, 2130903085, 2130903152, 2130903162, 2130903164, 2130903325, 2130903326 };
        public static final int RememberEditText_autoFill = 0;
        public static final int RememberEditText_autoSave = 1;
        public static final int RememberEditText_deleteIcon = 2;
        public static final int RememberEditText_dropDownIcon = 3;
        public static final int RememberEditText_dropUpIcon = 4;
        public static final int RememberEditText_rememberCount = 5;
        public static final int RememberEditText_rememberId = 6;
    }

    public static final class style {
        private style() {}

        public static final int RememberEditTextPopupWindowAnim = 2131558591;
    }

    public static final class layout {
        private layout() {}

        public static final int item_remember_cache_list = 2131361924;
    }

    public static final class id {
        private id() {}

        public static final int popupContent = 2131231142;
        public static final int popupDelete = 2131231143;
        public static final int popupWrapper = 2131231144;
    }

    public static final class drawable {
        private drawable() {}

        public static final int drop_down_bg = 2131165297;
        public static final int ic_delete = 2131165307;
        public static final int ic_drop_down = 2131165308;
        public static final int ic_drop_up = 2131165309;
    }

    public static final class dimen {
        private dimen() {}

        public static final int remember_item_height = 2131099836;
    }

    public static final class color {
        private color() {}

        public static final int material_blue_grey_800 = 2131034180;
        public static final int material_blue_grey_900 = 2131034181;
        public static final int material_blue_grey_950 = 2131034182;
        public static final int material_deep_teal_200 = 2131034183;
        public static final int material_deep_teal_500 = 2131034184;
    }

    public static final class attr {
        private attr() {}

        public static final int autoFill = 2130903084;
        public static final int autoSave = 2130903085;
        public static final int deleteIcon = 2130903152;
        public static final int dropDownIcon = 2130903162;
        public static final int dropUpIcon = 2130903164;
        public static final int rememberCount = 2130903325;
        public static final int rememberId = 2130903326;
    }

    public static final class anim {
        private anim() {}

        public static final int popup_window_hide = 2130771985;
        public static final int popup_window_show = 2130771986;
    }
}
