/*
 * The three phases of the game: ready, playing, and game over.
 */
package com.solrivia.dinowarrior.game

enum class GameState {
    READY,
    PLAYING,
    GAME_OVER
}
