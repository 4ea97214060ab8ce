/*
 * Shows opponents in a two-column grid under a full-width header and marks the selected one.
 * onCreate builds the list, starts observing the view model's LiveData and then asks it to load,
 * so the adapter receives the posted list. A tap stores the selection through the view model and
 * redraws every row so the marker moves. It then tells the ads manager, and a rating prompt may
 * follow once that completes.
 */
package com.telvorix.ginrummyandroid.opponents

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telvorix.ginrummyandroid.R
import com.telvorix.ginrummyandroid.ads.AdsManager
import com.telvorix.ginrummyandroid.iab.BaseBannerActivity
import com.telvorix.ginrummyandroid.opponents.repository.Opponent
import com.telvorix.ginrummyandroid.rateprompt.RateHelper
import org.koin.androidx.viewmodel.ext.android.viewModel

class OpponentsActivity : BaseBannerActivity() {
    private val viewModel: OpponentsViewModel by viewModel()

    private var adapter: Adapter? = null

    /**
     * Rows read selection through the isSelected callback instead of holding it, so every row must
     * be redrawn after the view model changes for the old marker to hide and the new one to show.
     */
    private fun onOpponentClicked(opponent: Opponent) {
        viewModel.selectOpponent(opponent)
        adapter?.notifyDataSetChanged()
        // The rate prompt runs only after the ads manager calls onCompletion, not right after the
        // tap.
        adsManager.notifyOpponentSelected(object : AdsManager.OnCompletionListener {
            override fun onCompletion() {
                RateHelper.promptIfEligible(this@OpponentsActivity)
            }
        })
    }

    private fun setupList() {
        adapter = Adapter({ onOpponentClicked(it) }, { viewModel.isSelected(it) })
        val layoutManager = GridLayoutManager(this, 2)
        // The header spans both columns
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Position 0 takes both spans and every opponent takes one. For example, five
            // opponents give a header row followed by rows of 2, 2 and 1 cards.
            override fun getSpanSize(position: Int): Int {
                return if (position == 0) 2 else 1
            }
        }
        findViewById<RecyclerView>(R.id.opponents_list).apply {
            this.layoutManager = layoutManager
            adapter = this@OpponentsActivity.adapter
        }
    }

    private fun setOpponents(opponents: List<Opponent>) {
        adapter?.setOpponents(opponents)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_opponents)
        setupList()
        // Observing starts before loading, so the list that loadOpponents posts is delivered to
        // the adapter.
        viewModel.opponentsLiveData.observe(this) { setOpponents(it!!) }
        viewModel.loadOpponents()
    }

    override fun onActivitySetup() {
    }

    /**
     * Item 0 is the header and item n shows opponents[n - 1], so the item count is the list size
     * plus one. With an empty list only the header is shown.
     */
    class Adapter(
        private val onClick: (Opponent) -> Unit,
        private val isSelected: (Opponent) -> Boolean
    ) : RecyclerView.Adapter<BaseHolder>() {
        private var opponents: List<Opponent> = emptyList()

        override fun onBindViewHolder(holder: BaseHolder, position: Int) {
            // Position 0 is the header, so opponents start at position 1
            if(holder is Holder) {
                holder.bind(opponents[position - 1])
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder {
            // getItemViewType returns 0 only for position 0, so the header layout is inflated for
            // that item alone.
            return if(viewType == 0) {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.card_opponent_header, parent, false)
                HeaderHolder(view)
            } else {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.card_opponent, parent, false)
                Holder(view, onClick, isSelected)
            }
        }

        /**
         * Replaces the whole list and redraws all items, including the header, with no diffing.
         */
        fun setOpponents(opponents: List<Opponent>) {
            this.opponents = opponents
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return opponents.size + 1
        }

        override fun getItemViewType(position: Int): Int {
            return if(position == 0) 0 else 1
        }

        companion object
    }

    abstract class BaseHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class HeaderHolder(itemView: View) : BaseHolder(itemView)

    class Holder(
        itemView: View,
        onClick: (Opponent) -> Unit,
        private val isSelected: (Opponent) -> Boolean
    ) : BaseHolder(itemView) {
        private val image: ImageView = itemView.findViewById(R.id.image)
        private val label: TextView = itemView.findViewById(R.id.text)
        private val selectedMarker: View = itemView.findViewById(R.id.selected_image)

        /**
         * The click listener is set once in init and acts on whichever opponent was bound last. A
         * click before any bind does nothing.
         */
        private var opponent: Opponent? = null

        init {
            itemView.setOnClickListener { opponent?.let(onClick) }
        }

        fun bind(opponent: Opponent) {
            this.opponent = opponent
            image.setImageResource(opponent.avatar)
            label.text = opponent.getNameWithRating()
            // Both branches set visibility because holders are reused and may still show the
            // marker from an earlier bind.
            if(isSelected(opponent)) {
                selectedMarker.visibility = View.VISIBLE
            } else {
                selectedMarker.visibility = View.GONE
            }
        }
    }
}
