package com.solsanor.lbrecyclerview.fastitem

/**
 * Define the states of the items
 */
enum class ItemState { READ, READ_ONLY, WRITE }
