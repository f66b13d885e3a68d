package com.allania;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static int no_effect = 2130771984;
        public static int slide_in_left = 2130771985;
        public static int slide_out_left = 2130771986;
    }

    public static final class color {
        private color() {
        }

        public static int colorAccent = 2131034154;
        public static int colorPrimary = 2131034155;
        public static int colorPrimaryDark = 2131034156;
        public static int ic_launcher_background = 2131034180;
        public static int transparentColor = 2131034243;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int about_us = 2131165275;
        public static int add_address = 2131165276;
        public static int add_customer = 2131165277;
        public static int add_order = 2131165278;
        public static int address = 2131165279;
        public static int b_back = 2131165282;
        public static int b_pen = 2131165283;
        public static int back = 2131165284;
        public static int basket = 2131165285;
        public static int button_circle = 2131165286;
        public static int button_circle_with_border = 2131165287;
        public static int button_radius = 2131165288;
        public static int button_radius_basket = 2131165289;
        public static int button_radius_grey = 2131165290;
        public static int button_radius_orange = 2131165291;
        public static int button_radius_red = 2131165292;
        public static int button_radius_white = 2131165293;
        public static int check = 2131165294;
        public static int close = 2131165295;
        public static int custom_progressbar = 2131165296;
        public static int custom_scroll = 2131165297;
        public static int d_arrow = 2131165298;
        public static int default_pic = 2131165299;
        public static int delete = 2131165300;
        public static int filter = 2131165307;
        public static int filtered = 2131165308;
        public static int home = 2131165309;
        public static int ic_launcher_background = 2131165310;
        public static int ic_launcher_foreground = 2131165311;
        public static int incart = 2131165315;
        public static int listnew = 2131165316;
        public static int main = 2131165317;
        public static int main_02 = 2131165318;
        public static int pattern_bg = 2131165333;
        public static int payment = 2131165334;
        public static int pen = 2131165335;
        public static int radius_attr = 2131165336;
        public static int radius_danger = 2131165337;
        public static int radius_neutral = 2131165338;
        public static int radius_shimmer = 2131165339;
        public static int radius_shimmer_light_half = 2131165340;
        public static int radius_success = 2131165341;
        public static int radius_white = 2131165342;
        public static int refresh = 2131165343;
        public static int report = 2131165344;
        public static int search = 2131165345;
        public static int settings = 2131165346;
        public static int settings2 = 2131165347;
        public static int spinner_drop_down = 2131165348;
        public static int splashlogo = 2131165349;
        public static int tmenu = 2131165350;
        public static int tools_back = 2131165351;
        public static int update = 2131165354;
        public static int user = 2131165355;
        public static int user_exit = 2131165356;
        public static int vf_logo = 2131165357;
        public static int white_plus = 2131165358;
    }

    public static final class font {
        private font() {
        }

        public static int aban = 2131230720;
        public static int iransansweb = 2131230721;
        public static int iransanswebbold = 2131230722;
    }

    public static final class id {
        private id() {
        }

        public static int borderCustomerName = 2131296290;
        public static int btnAddNew = 2131296292;
        public static int btnAddToCart = 2131296293;
        public static int btnAddToCartFull = 2131296294;
        public static int btnBack = 2131296295;
        public static int btnClearCatFilter = 2131296296;
        public static int btnClearOrderFilter = 2131296297;
        public static int btnFilterCat = 2131296298;
        public static int btnFilterList = 2131296299;
        public static int btnMakeEmail = 2131296300;
        public static int btnMinus = 2131296301;
        public static int btnMinusCartDialog = 2131296302;
        public static int btnMinusFull = 2131296303;
        public static int btnOrderResultClose = 2131296304;
        public static int btnPaymentSubmit = 2131296305;
        public static int btnPlus = 2131296306;
        public static int btnPlusCartDialog = 2131296307;
        public static int btnPlusFull = 2131296308;
        public static int btnProductFilter = 2131296309;
        public static int btnProductSmall = 2131296310;
        public static int btnReloadOrders = 2131296311;
        public static int btnReloadProducts = 2131296312;
        public static int btnSelectAddress = 2131296313;
        public static int btnSelectCat = 2131296314;
        public static int btnSelectCustomer = 2131296315;
        public static int btnSelectHorizontal = 2131296316;
        public static int btnSelectPayment = 2131296317;
        public static int btnSelectProducts = 2131296318;
        public static int btnSelectUser = 2131296319;
        public static int btnSelectVertical = 2131296320;
        public static int btnSelectVisitor = 2131296321;
        public static int btnShowOrderDetail = 2131296322;
        public static int btnSignIn = 2131296323;
        public static int btnSubmitAddAddress = 2131296324;
        public static int btnSubmitAddress = 2131296325;
        public static int btnSubmitAddress2 = 2131296326;
        public static int btnSubmitCart = 2131296327;
        public static int btnSubmitCartDialog = 2131296328;
        public static int btnSubmitCartReview = 2131296329;
        public static int btnSubmitDescDialog = 2131296330;
        public static int btnSubmitList = 2131296331;
        public static int btnSubmitOrder = 2131296332;
        public static int btnSubmitSettings = 2131296333;
        public static int cardViewCartRow = 2131296335;
        public static int cardViewVisitor = 2131296336;
        public static int cartDrawer = 2131296337;
        public static int cartNavRecycler = 2131296338;
        public static int cartRecyclerView = 2131296339;
        public static int cartReviewRecycler = 2131296340;
        public static int catBackground = 2131296341;
        public static int categoryRecyclerView1 = 2131296342;
        public static int categoryRecyclerView2 = 2131296343;
        public static int categoryRecyclerView3 = 2131296344;
        public static int checkBoxSaveParams = 2131296349;
        public static int constrainImgProductFull = 2131296355;
        public static int customerRecyclerView = 2131296362;
        public static int dashBtnAddOrder = 2131296363;
        public static int dashBtnExit = 2131296364;
        public static int dashBtnReport = 2131296365;
        public static int dashBtnSettings = 2131296366;
        public static int dashName = 2131296367;
        public static int dashTxtAddOrder = 2131296368;
        public static int dashTxtReport = 2131296369;
        public static int dashTxtSettings = 2131296370;
        public static int dashTxtٍExit = 2131296371;
        public static int divider = 2131296382;
        public static int drawer = 2131296383;
        public static int dropDownAddress = 2131296384;
        public static int dropDownFilterCat1 = 2131296385;
        public static int dropDownFilterCat2 = 2131296386;
        public static int dropDownFilterCat3 = 2131296387;
        public static int dropDownOrderState = 2131296388;
        public static int dropDownPaymentMethods = 2131296389;
        public static int dropDownPaymentState = 2131296390;
        public static int dropDownState = 2131296391;
        public static int edtAddressAddress = 2131296393;
        public static int edtAddressAlias = 2131296394;
        public static int edtAddressCity = 2131296395;
        public static int edtAddressFirstName = 2131296396;
        public static int edtAddressLastName = 2131296397;
        public static int edtAddressMobile = 2131296398;
        public static int edtAddressOther = 2131296399;
        public static int edtAddressPhone = 2131296400;
        public static int edtCustomerEmail = 2131296401;
        public static int edtCustomerFirstName = 2131296402;
        public static int edtCustomerLastName = 2131296403;
        public static int edtCustomerMobile = 2131296404;
        public static int edtCustomerPassword = 2131296405;
        public static int edtDescCartDialog = 2131296406;
        public static int edtLayoutCustomerPassword = 2131296407;
        public static int edtNum = 2131296408;
        public static int edtNumCartDialog = 2131296409;
        public static int edtNumFull = 2131296410;
        public static int edtOrderCustomerName = 2131296411;
        public static int edtOrderIdFrom = 2131296412;
        public static int edtOrderIdTo = 2131296413;
        public static int edtOrderMessage = 2131296414;
        public static int edtOrderReference = 2131296415;
        public static int edtSearchProduct = 2131296416;
        public static int edtSearchUser = 2131296417;
        public static int fullScrollView = 2131296430;
        public static int horizontalProductsListRV = 2131296437;
        public static int imgAddNew = 2131296442;
        public static int imgAddressCheck = 2131296443;
        public static int imgCartCheck = 2131296444;
        public static int imgCustomerCheck = 2131296445;
        public static int imgFullImage = 2131296446;
        public static int imgMenuList = 2131296447;
        public static int imgMessageClose = 2131296448;
        public static int imgNavCart = 2131296449;
        public static int imgNavCartProduct = 2131296450;
        public static int imgPaymentCheck = 2131296451;
        public static int imgProduct = 2131296452;
        public static int imgProductFull = 2131296453;
        public static int imgtmenu = 2131296454;
        public static int inCartTag = 2131296455;
        public static int lineCartDialogQuantity = 2131296465;
        public static int lineProductQuantity = 2131296466;
        public static int linearAttrButton = 2131296467;
        public static int linearBuyButtons = 2131296468;
        public static int linearBuyButtonsFull = 2131296469;
        public static int linearCartNavOverall = 2131296470;
        public static int linearCatsParent1 = 2131296471;
        public static int linearCatsParent2 = 2131296472;
        public static int linearCatsParent3 = 2131296473;
        public static int linearCusomerName = 2131296474;
        public static int linearCustomCustomers = 2131296475;
        public static int linearCustomerName = 2131296476;
        public static int linearDescButton = 2131296477;
        public static int linearDescButtonFull = 2131296478;
        public static int linearFullAttributes = 2131296479;
        public static int linearFullImage = 2131296480;
        public static int linearHeaderBarHorizontal = 2131296481;
        public static int linearHeaderBarVertical = 2131296482;
        public static int linearHorizontalTheme = 2131296483;
        public static int linearMainOrderDetails = 2131296484;
        public static int linearNoAddressResult = 2131296485;
        public static int linearOrdersList = 2131296486;
        public static int linearOutOfStock = 2131296487;
        public static int linearOutOfStockFull = 2131296488;
        public static int linearProductQuantityFull = 2131296489;
        public static int linearProductsList = 2131296490;
        public static int linearProgressBarOrderDetails = 2131296491;
        public static int linearReload = 2131296492;
        public static int linearSelectAddress = 2131296493;
        public static int linearSelectPayment = 2131296494;
        public static int linearStateBackground = 2131296495;
        public static int linearType = 2131296496;
        public static int linearVerticalTheme = 2131296497;
        public static int mainScrollView = 2131296500;
        public static int myProductProgressBar = 2131296508;
        public static int myProggressbar = 2131296509;
        public static int navProgressBar = 2131296510;
        public static int navigateListView = 2131296511;
        public static int ordersListRecyclerView = 2131296519;
        public static int productFullPage = 2131296528;
        public static int productProgressBar = 2131296529;
        public static int productProgressBarFull = 2131296530;
        public static int progressbarFullImage = 2131296533;
        public static int recyclerFullAttributes = 2131296535;
        public static int scrollSelectAddress = 2131296546;
        public static int searchbar = 2131296559;
        public static int spinnerAttribute = 2131296572;
        public static int statesRecyclerView = 2131296581;
        public static int submitAddCustomer = 2131296584;
        public static int text = 2131296590;
        public static int toast_layout_root = 2131296602;
        public static int toolbar = 2131296603;
        public static int txtAddAddress = 2131296612;
        public static int txtAddCity = 2131296613;
        public static int txtAddCustomerName = 2131296614;
        public static int txtAddMobile = 2131296615;
        public static int txtAddOther = 2131296616;
        public static int txtAddPhone = 2131296617;
        public static int txtAddState = 2131296618;
        public static int txtAlreadyInCart = 2131296619;
        public static int txtAttributeTitle = 2131296620;
        public static int txtCartCount = 2131296621;
        public static int txtCartDetailsNumber = 2131296622;
        public static int txtCartDetailsTotal = 2131296623;
        public static int txtCartDialogCancel = 2131296624;
        public static int txtCartDialogPrice = 2131296625;
        public static int txtCartDialogQuantity = 2131296626;
        public static int txtCartDialogTitle = 2131296627;
        public static int txtCartDialogTotal = 2131296628;
        public static int txtCartNavCount = 2131296629;
        public static int txtCartNavOverall = 2131296630;
        public static int txtCartReviewNoResult = 2131296631;
        public static int txtCartReviewNumber = 2131296632;
        public static int txtCartReviewTotal = 2131296633;
        public static int txtCatName = 2131296634;
        public static int txtCloseCartNav = 2131296635;
        public static int txtConfirmDialogDesc = 2131296636;
        public static int txtConfirmDialogNo = 2131296637;
        public static int txtConfirmDialogTitle = 2131296638;
        public static int txtConfirmDialogYes = 2131296639;
        public static int txtCustomerAddress = 2131296640;
        public static int txtCustomerJari = 2131296641;
        public static int txtCustomerName = 2131296642;
        public static int txtCustomerPhone = 2131296643;
        public static int txtDescDialogCancel = 2131296644;
        public static int txtDescDialogTitle = 2131296645;
        public static int txtEmail = 2131296646;
        public static int txtEmailLayout = 2131296647;
        public static int txtExit = 2131296648;
        public static int txtLastUpdate = 2131296649;
        public static int txtMessageCat = 2131296650;
        public static int txtMessageCatVertical = 2131296651;
        public static int txtNavCartAttTitle = 2131296652;
        public static int txtNavCartDelete = 2131296653;
        public static int txtNavCartEdit = 2131296654;
        public static int txtNavCartPrice = 2131296655;
        public static int txtNavCartQuantity = 2131296656;
        public static int txtNavCartTitle = 2131296657;
        public static int txtNavCartTotal = 2131296658;
        public static int txtNavCustomer = 2131296659;
        public static int txtNavNoResult = 2131296660;
        public static int txtNoOrderResult = 2131296661;
        public static int txtNoProductResult = 2131296662;
        public static int txtNoProductResultVertical = 2131296663;
        public static int txtNoResult = 2131296664;
        public static int txtNumResult = 2131296665;
        public static int txtNumResultVertical = 2131296666;
        public static int txtOrderCustomerAddress = 2131296667;
        public static int txtOrderCustomerMobile = 2131296668;
        public static int txtOrderCustomerName = 2131296669;
        public static int txtOrderCustomerNumber = 2131296670;
        public static int txtOrderCustomerOrderState = 2131296671;
        public static int txtOrderCustomerPaymentOption = 2131296672;
        public static int txtOrderCustomerTotal = 2131296673;
        public static int txtOrderDate = 2131296674;
        public static int txtOrderDetailCustomerAddressAlias = 2131296675;
        public static int txtOrderDetailCustomerMobile = 2131296676;
        public static int txtOrderDetailCustomerName = 2131296677;
        public static int txtOrderDetailDate = 2131296678;
        public static int txtOrderDetailId = 2131296679;
        public static int txtOrderDetailRef = 2131296680;
        public static int txtOrderDetailTotal = 2131296681;
        public static int txtOrderListCustomerName = 2131296682;
        public static int txtOrderListDate = 2131296683;
        public static int txtOrderListID = 2131296684;
        public static int txtOrderListReference = 2131296685;
        public static int txtOrderListState = 2131296686;
        public static int txtOrderListTotal = 2131296687;
        public static int txtOrderResultDate = 2131296688;
        public static int txtOrderResultID = 2131296689;
        public static int txtOrderResultName = 2131296690;
        public static int txtOrderResultNum = 2131296691;
        public static int txtOrderResultReference = 2131296692;
        public static int txtOrderResultTotal = 2131296693;
        public static int txtOrderVisitor = 2131296694;
        public static int txtPass = 2131296695;
        public static int txtPassLayout = 2131296696;
        public static int txtPaymentState = 2131296697;
        public static int txtPaymentType = 2131296698;
        public static int txtProductList = 2131296699;
        public static int txtProductPrice = 2131296700;
        public static int txtProductPriceFull = 2131296701;
        public static int txtProductQuantity = 2131296702;
        public static int txtProductQuantityFull = 2131296703;
        public static int txtProductTitle = 2131296704;
        public static int txtProductTitleFull = 2131296705;
        public static int txtSelectUser = 2131296706;
        public static int txtStateDate = 2131296707;
        public static int txtStateName = 2131296708;
        public static int txtSubmitAddress = 2131296709;
        public static int txtSubmitCartDialog = 2131296710;
        public static int txtSubmitDescDialog = 2131296711;
        public static int txtTitle = 2131296712;
        public static int txtTitleFull = 2131296713;
        public static int txtTitleMenuList = 2131296714;
        public static int txtUserName = 2131296715;
        public static int txtVersion = 2131296716;
        public static int verticalProductsListRV = 2131296721;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_add_address = 2131492892;
        public static int activity_add_customer = 2131492893;
        public static int activity_add_order = 2131492894;
        public static int activity_cart_review = 2131492895;
        public static int activity_main = 2131492896;
        public static int activity_main_child = 2131492897;
        public static int activity_order_details = 2131492898;
        public static int activity_order_result = 2131492899;
        public static int activity_order_review = 2131492900;
        public static int activity_orders_list = 2131492901;
        public static int activity_select_address = 2131492902;
        public static int activity_select_customer = 2131492903;
        public static int activity_select_products = 2131492904;
        public static int activity_select_products_child = 2131492905;
        public static int activity_settings = 2131492906;
        public static int activity_splash = 2131492907;
        public static int activity_user_sign_in = 2131492908;
        public static int custom_attribute_spinner = 2131492909;
        public static int custom_cat = 2131492910;
        public static int custom_customer = 2131492911;
        public static int custom_dialog_cart = 2131492912;
        public static int custom_dialog_category = 2131492913;
        public static int custom_dialog_confirm = 2131492914;
        public static int custom_dialog_desc = 2131492915;
        public static int custom_dialog_orders_filter = 2131492916;
        public static int custom_dialog_payment = 2131492917;
        public static int custom_order_item = 2131492918;
        public static int custom_product_big = 2131492919;
        public static int custom_product_nav_cart = 2131492920;
        public static int custom_product_small = 2131492921;
        public static int custom_spinner = 2131492922;
        public static int custom_state = 2131492923;
        public static int custom_toast = 2131492924;
        public static int custom_toast_danger = 2131492925;
        public static int custom_toast_success = 2131492926;
        public static int menu_list = 2131492942;
        public static int navigation = 2131492943;
        public static int navigation_cart = 2131492944;
        public static int toolbar = 2131492955;
        public static int toolbar_inner = 2131492956;
        public static int toolbar_inner_search = 2131492957;
        public static int toolbar_inner_search_modern = 2131492958;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131623975;
        public static int app_version = 2131623976;
    }

    public static final class style {
        private style() {
        }

        public static int AppTheme = 2131689478;
        public static int AppTheme_NoActionBar = 2131689479;
        public static int spinner_style = 2131689955;
    }
}
