package com.zalrevan;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}
        public static int slide_in_left = 0x7f01002c, slide_in_right = 0x7f01002d, slide_out_left = 0x7f01002e, slide_out_right = 0x7f01002f;
    }

    public static final class color {
        private color() {}
        public static int bg = 0x7f050021, card = 0x7f05002a, danger = 0x7f05002f, header = 0x7f05005e, line = 0x7f050061;
        public static int muted = 0x7f0502ed, ok = 0x7f0502f0, ok_bg = 0x7f0502f1, pill = 0x7f0502f2, purple = 0x7f0502fb;
        public static int purple_dark = 0x7f0502fc, text = 0x7f050309, white = 0x7f05030c;
    }

    public static final class drawable {
        private drawable() {}
        public static int bg_approved_head = 0x7f070079, bg_btn = 0x7f07007a, bg_btn_ghost = 0x7f07007b, bg_btn_green = 0x7f07007c, bg_btn_outline = 0x7f07007d;
        public static int bg_btn_round = 0x7f07007e, bg_card = 0x7f07007f, bg_chance = 0x7f070080, bg_dashed = 0x7f070081, bg_header = 0x7f070082;
        public static int bg_hero = 0x7f070083, bg_input = 0x7f070084, bg_logo = 0x7f070085, bg_nav = 0x7f070086, bg_option = 0x7f070087;
        public static int bg_pill = 0x7f070088, bg_pill_ok = 0x7f070089, bg_seg = 0x7f07008a, bg_stat = 0x7f07008b;
        public static int ic_back = 0x7f07009a, ic_cabinet = 0x7f07009b, ic_home = 0x7f07009e, ic_nav_home = 0x7f0700a7;
        public static int ic_profile = 0x7f0700a8, logo_coins = 0x7f0700aa, logo_mark = 0x7f0700ab;
    }

    public static final class id {
        private id() {}
        public static int amountBar = 0x7f080048, amountValue = 0x7f080049, applyBtn = 0x7f08004c, applyHead = 0x7f08004d;
        public static int approvedHead = 0x7f08004e, authBtn = 0x7f080052, authErr = 0x7f080053, authHead = 0x7f080054, authScroll = 0x7f080055;
        public static int backBtn = 0x7f08005a, bankNo = 0x7f08005b, bankYes = 0x7f08005c, birthday = 0x7f080061, bizBox = 0x7f080062;
        public static int bizCity = 0x7f080063, bizProvince = 0x7f080064, bizRegion = 0x7f080065, bizType = 0x7f080066;
        public static int btnApproved = 0x7f08006a, btnApps = 0x7f08006b, busy = 0x7f08006c, busyMsg = 0x7f08006d;
        public static int cabHello = 0x7f08006f, cabHero = 0x7f080070, chance = 0x7f080079, companySize = 0x7f080083;
        public static int content = 0x7f080087, docId = 0x7f0800a3, docType = 0x7f0800a4, docid = 0x7f0800a5, document = 0x7f0800a6;
        public static int email = 0x7f0800b4, emailHints = 0x7f0800b5, employment = 0x7f0800b7, empty = 0x7f0800b8;
        public static int ewalletBox = 0x7f0800bd, ewalletNo = 0x7f0800be, ewalletYes = 0x7f0800bf, firstName = 0x7f0800c8;
        public static int flipper = 0x7f0800d0, formRoot = 0x7f0800d3, genderF = 0x7f0800d6, genderM = 0x7f0800d7, getBy = 0x7f0800d8;
        public static int histAmount = 0x7f0800e2, histDate = 0x7f0800e3, histMeta = 0x7f0800e4, histStatus = 0x7f0800e5;
        public static int homeHello = 0x7f0800e8, homeHero = 0x7f0800e9, homeScroll = 0x7f0800ea, income = 0x7f0800f2, lastName = 0x7f0800fd;
        public static int list = 0x7f080105, logo = 0x7f080108, logoutBtn = 0x7f080109, mainRoot = 0x7f08010b;
        public static int marryDivorced = 0x7f08010d, marryMarried = 0x7f08010e, marrySingle = 0x7f08010f, marryWidow = 0x7f080110;
        public static int name = 0x7f08014a, nextBtn = 0x7f080153, openBtn = 0x7f08015c, pad_status_applied = 0x7f08016e, payDate = 0x7f080177, phone = 0x7f08017a;
        public static int plus = 0x7f08017c, profAccount = 0x7f080181, profAvatar = 0x7f080182, profHero = 0x7f080183, profMail = 0x7f080184;
        public static int profName = 0x7f080185, profRows = 0x7f080186, regExtra = 0x7f08018c, repayValue = 0x7f08018d, resultHead = 0x7f08018f, resultTitle = 0x7f080190;
        public static int splashBar = 0x7f0801bc, splashRoot = 0x7f0801bd, splashStatus = 0x7f0801be, statAmount = 0x7f0801cc, statRate = 0x7f0801cd;
        public static int statTerm = 0x7f0801ce, stepBar = 0x7f0801d1, stepLabel = 0x7f0801d2, tabCabinet = 0x7f0801d7;
        public static int tabCabinetIcon = 0x7f0801d8, tabCabinetLabel = 0x7f0801d9, tabHome = 0x7f0801da, tabHomeIcon = 0x7f0801db;
        public static int tabHomeLabel = 0x7f0801dc, tabProfile = 0x7f0801de, tabProfileIcon = 0x7f0801df, tabProfileLabel = 0x7f0801e0, toggleReg = 0x7f080203;
    }

    public static final class layout {
        private layout() {}
        public static int activity_apply = 0x7f0b001c, activity_auth = 0x7f0b001d, activity_main = 0x7f0b001e, activity_result = 0x7f0b001f, activity_splash = 0x7f0b0020;
        public static int fragment_cabinet = 0x7f0b0031, fragment_home = 0x7f0b0032, fragment_profile = 0x7f0b0033, item_history = 0x7f0b0034, item_offer = 0x7f0b0035;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0d0000, ic_launcher_round = 0x7f0d0001;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f0f001c, brand_finance = 0x7f0f0024, brand_solutions = 0x7f0f0025;
    }

    public static final class style {
        private style() {}
        public static int Theme_Finsolutions = 0x7f100227;
    }

    public static final class xml {
        private xml() {}
        public static int file_paths = 0x7f120000;
    }
}
