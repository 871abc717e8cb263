/*
 * Builds the fixed list of selectable fonts by pairing each display name with a FontFamily made
 * from one bundled font resource.
 */
package renrevik.resource.text

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily

/**
 * The list is created once, when this file's top-level values are first used, and its order is the
 * list order callers see. Each family wraps a single Font, so it has no separate weight or style
 * variants.
 */
val RenrevikFontFamilyList: List<RenrevikFontFamily> = listOf(
    RenrevikFontFamily("博洋柳体", FontFamily(Font(R.font.bo_yang_liu_ti))),
    RenrevikFontFamily("即墨体", FontFamily(Font(R.font.ji_mo_ti))),
    RenrevikFontFamily("萌趣芋圆体", FontFamily(Font(R.font.meng_qu_yu_yuan_ti))),
    RenrevikFontFamily("肥宅快乐体", FontFamily(Font(R.font.fei_zhai_kuai_le_ti))),
    RenrevikFontFamily("飞鸟体", FontFamily(Font(R.font.fei_niao_ti))),
    RenrevikFontFamily("毛笔正楷简体", FontFamily(Font(R.font.zhu_tao_mao_bi_zheng_kai_ti))),
    RenrevikFontFamily("方正豪体繁体", FontFamily(Font(R.font.fang_zheng_hao_ti_jian_ti))),
    RenrevikFontFamily("刘书锋太极体", FontFamily(Font(R.font.liu_shu_feng_tai_ji_ti))),
    RenrevikFontFamily("幻梦控件像素体", FontFamily(Font(R.font.huan_meng_kong_jian_xiang_su_ti))),
    RenrevikFontFamily("像素江户-影", FontFamily(Font(R.font.xiang_su_jiang_hu_ying))),
    RenrevikFontFamily("波点", FontFamily(Font(R.font.zi_ti_guan_jia_bo_dian))),
    RenrevikFontFamily("字魂超级街霸体", FontFamily(Font(R.font.zi_hun_chao_ji_jie_ba_ti))),
    RenrevikFontFamily("阿里妈妈方圆体", FontFamily(Font(R.font.a_li_ma_ma_fang_yuan_ti))),
)
