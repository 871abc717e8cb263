package renrevik.common.fundamental.constants

// The store the build is published in.
enum class Market { OFFICIAL, HUAWEI, XIAOMI, OPPO, VIVO }
