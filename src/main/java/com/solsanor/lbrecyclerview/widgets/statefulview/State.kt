package com.solsanor.lbrecyclerview.widgets.statefulview

/**
 * What a stateful view shows. Data shows the content; the other states show one of its extra views.
 */
open class State

class Data : State()
