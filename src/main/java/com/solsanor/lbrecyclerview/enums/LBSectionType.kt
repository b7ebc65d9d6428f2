package com.solsanor.lbrecyclerview.enums

/**
 * How sections are drawn: as a plain list with separators, or as cards.
 */
enum class LBSectionType {
    LIST,
    GROUP
}
