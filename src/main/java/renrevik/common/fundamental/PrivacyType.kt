package renrevik.common.fundamental

// Which agreement the privacy page shows.
enum class PrivacyType { User, Privacy }
