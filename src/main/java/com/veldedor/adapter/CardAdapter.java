/*
 * Lists saved payment cards, each shown by its last four digits, with a mark on the default card.
 * Taps go straight back to the owning CardPaymentFragment: tapping the card row calls selectCard
 * and tapping the delete control calls confirmDeleteCard, each with the holder's current adapter
 * position. The adapter never changes the list itself, so a selection or deletion shows only once
 * the list is updated and the adapter notified.
 */
package com.veldedor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.fragment.CardPaymentFragment;
import com.veldedor.models.datamodels.Card;

import java.util.ArrayList;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardViewHolder> {

    private ArrayList<Card> cards;
    private CardPaymentFragment listener;

    public CardAdapter(CardPaymentFragment listener, ArrayList<Card> cards) {
        this.cards = cards;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        Card card = this.cards.get(position);
        // Only the masked number is shown; for example, a card ending 4242 reads ****4242.
        String text = "****" + card.getLastFour();
        holder.cardNumberText.setText(text);

        boolean isDefault = card.isIsDefault();
        // The visibility is set on every bind, so a recycled holder never keeps the mark from an
        // earlier card, and GONE frees the icon's space.
        holder.selectedIcon.setVisibility(isDefault ? View.VISIBLE : View.GONE);


    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card, parent, false);
        return new CardViewHolder(v);
    }


    protected class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CustomFontTextView cardNumberText;
        TextView deleteButton;
        ImageView selectedIcon;
        LinearLayout cardLayout;

        public CardViewHolder(View itemView) {
            super(itemView);
            cardNumberText = itemView.findViewById(R.id.tvCardNumber);
            deleteButton = itemView.findViewById(R.id.ivDeleteCard);
            selectedIcon = itemView.findViewById(R.id.ivSelected);
            cardLayout = itemView.findViewById(R.id.llCard);
            cardLayout.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // One listener serves both views. The view id decides which fragment method runs, and
            // a click on any other id does nothing.
            switch (v.getId()) {
                case R.id.ivDeleteCard:
                    listener.confirmDeleteCard(getAdapterPosition() );
                    break;
                case R.id.llCard:
                    listener.selectCard(getAdapterPosition() );
                    break;
            }
        }
    }
}
