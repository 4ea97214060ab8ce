/*
 * Keeps the opponent list and the current selection. Both are read from the repository on load,
 * and a new selection is written back to it. The list is published through LiveData, while
 * isSelected answers from memory.
 */
package com.telvorix.ginrummyandroid.opponents

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.telvorix.ginrummyandroid.opponents.repository.Opponent
import com.telvorix.ginrummyandroid.opponents.repository.OpponentsRepository

class OpponentsViewModel(private val repository: OpponentsRepository) : ViewModel() {
    private var opponents = emptyList<Opponent>()
    private var selectedOpponent: Opponent? = null
    val opponentsLiveData = MutableLiveData<List<Opponent>>()

    fun loadOpponents() {
        selectedOpponent = repository.getSelectedOpponent()
        opponents = repository.getOpponents()
        opponentsLiveData.postValue(opponents)
    }

    fun isSelected(opponent: Opponent): Boolean {
        // Matches by id, so another instance with the same id counts as selected. With nothing
        // selected, no opponent matches.
        return opponent.id == selectedOpponent?.id
    }

    fun selectOpponent(opponent: Opponent) {
        selectedOpponent = opponent
        repository.setSelectedOpponent(opponent)
    }
}
