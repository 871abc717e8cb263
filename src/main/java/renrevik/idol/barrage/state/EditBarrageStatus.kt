/*
 * Names which barrage edit panel is active: Dismiss when none is open, otherwise one Edit case per
 * setting.
 */
package renrevik.idol.barrage.state

sealed interface EditBarrageStatus {
    data object Dismiss : EditBarrageStatus

    sealed interface Edit : EditBarrageStatus {
        data object Setting : Edit
        data object Text : Edit
        data object Size : Edit
        data object Color : Edit
        data object Background : Edit
        data object Font : Edit
        data object Speed : Edit
    }

}
