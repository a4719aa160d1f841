/*
 * Holds one help-list entry: name, description and swatch color.
 */
package com.solrivia.dinowarrior.game

data class HelpEntry(val name: String, val desc: String, val color: Int)
