package com.alnedex.se;

public final class R {
	public static final class string {
		public static final int app_name = 2131361803;

		public static final int interest_catalog_name_caijing = 2131361933;

		public static final int interest_catalog_name_gaoxiao = 2131361934;

		public static final int interest_catalog_name_jiankang = 2131361935;

		public static final int interest_catalog_name_junshi = 2131361936;

		public static final int interest_catalog_name_keji = 2131361937;

		public static final int interest_catalog_name_lvyou = 2131361938;

		public static final int interest_catalog_name_meishi = 2131361939;

		public static final int interest_catalog_name_meitu = 2131361940;

		public static final int interest_catalog_name_nvxing = 2131361941;

		public static final int interest_catalog_name_qiche = 2131361942;

		public static final int interest_catalog_name_shishang = 2131361943;

		public static final int interest_catalog_name_shishi = 2131361944;

		public static final int interest_catalog_name_tiyu = 2131361945;

		public static final int interest_catalog_name_wenhua = 2131361946;

		public static final int interest_catalog_name_yule = 2131361947;

		public static final int interest_catalog_predata_female = 2131361948;

		public static final int interest_catalog_predata_male = 2131361949;

		public static final int interest_catalog_predata_unknown = 2131361950;
	}

	public static final class drawable {
		public static final int ic_launcher = 2130837697;
	}
}
