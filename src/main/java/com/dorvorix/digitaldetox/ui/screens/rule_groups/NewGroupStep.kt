package com.dorvorix.digitaldetox.ui.screens.rule_groups

/** The wizard's steps. */
enum class NewGroupStep { TEMPLATE, WHAT, HOW }
