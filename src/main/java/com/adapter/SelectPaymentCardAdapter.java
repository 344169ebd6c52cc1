/*
 * Binds a list of saved payment cards to RecyclerView rows. Each row shows a masked number or the
 * holder name, a brand icon, and a highlight if it is the selected card. Tapping a row stores its
 * index in the static selectedPosition and redraws every row, so only that row shows the highlight
 * view. Tapping a row's delete icon opens a confirmation dialog. On Yes, the card is removed from
 * the database and from the list, and the selection index is shifted so it still points at the
 * same card. Deleting the last remaining card sets result 1010 on the hosting activity and
 * finishes it.
 */
package com.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrafen.R;
import com.dorraro.AppDatabase;
import com.dorraro.roommodel.CardDetailBean;

import java.util.ArrayList;
import java.util.List;

public class SelectPaymentCardAdapter extends RecyclerView.Adapter<SelectPaymentCardAdapter.ViewHolder> {

    Activity context;
    LayoutInflater layoutInflater;
    AppDatabase appDatabase;
    List<CardDetailBean> cardDetailList = new ArrayList<>();
    /**
     * Static, so every instance of the adapter shares it and outside code can read it; -1 means no
     * card is selected.
     */
    public static int selectedPosition = -1;

    public SelectPaymentCardAdapter(Activity context, List<CardDetailBean> cardDetailList) {
        this.context = context;
        this.cardDetailList = cardDetailList;
        layoutInflater = LayoutInflater.from(context);
        appDatabase = AppDatabase.getDatabase(context);
        // Resets the shared selection so a new adapter starts with no card highlighted, even if an
        // earlier instance left one set.
        selectedPosition = -1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_cardNumber;
        ImageView img_cardType;
        CardView cardSelect;
        ImageView img_delete;
        RelativeLayout rl_selectedView;

        public ViewHolder(View itemView) {
            super(itemView);
            rl_selectedView = itemView.findViewById(R.id.rl_selectedbg_rawCheckout);
            tv_cardNumber = itemView.findViewById(R.id.tv_cardNumber_rawCheckout);
            img_cardType = itemView.findViewById(R.id.iv_cardImagetype_rawCheckout);
            cardSelect = itemView.findViewById(R.id.card_select_rawCheckout);
            img_delete = itemView.findViewById(R.id.iv_delete_rawCheckout);

        }
    }


    @Override
    public SelectPaymentCardAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.raw_paymentcardsave, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final CardDetailBean cardDetailBean = cardDetailList.get(position);

        // The listener captures position as it was at bind time. This stays correct because every
        // change here calls notifyDataSetChanged, which rebinds all rows with fresh positions.
        holder.cardSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });

        // Card types are compared as exact, case-sensitive strings, and getCardType must not
        // return null. Paypal entries show the holder name instead of a number.
        if (cardDetailBean.getCardType().equals("Paypal")) {
            holder.tv_cardNumber.setText(cardDetailBean.getCardHolderName());
        } else {
            // Keeps everything from index 12 on, so a 16-character number shows "xxx" followed by
            // its last four characters. A number shorter than 12 characters throws
            // StringIndexOutOfBoundsException here.
            holder.tv_cardNumber.setText("xxx" + cardDetailBean.getCardNumber().substring(12));
        }

        // Any type not matched below, including a name with different capitalisation, falls back
        // to the generic card icon.
        if (cardDetailBean.getCardType().equals("visa")) {
            holder.img_cardType.setImageResource(R.drawable.visa);
        } else if (cardDetailBean.getCardType().equals("jcb")) {
            holder.img_cardType.setImageResource(R.drawable.jcb);
        } else if (cardDetailBean.getCardType().equals("Mastercard")) {
            holder.img_cardType.setImageResource(R.drawable.master);
        } else if (cardDetailBean.getCardType().equals("discover")) {
            holder.img_cardType.setImageResource(R.drawable.discover);
        } else if (cardDetailBean.getCardType().equals("American Express")) {
            holder.img_cardType.setImageResource(R.drawable.amex);
        } else if (cardDetailBean.getCardType().equals("Paypal")) {
            holder.img_cardType.setImageResource(R.drawable.paypal1);
        }else {
            holder.img_cardType.setImageResource(R.drawable.pay_with_card);
        }


        // Visibility is set in both branches because rows are recycled; without the else, a reused
        // row would keep the highlight of the card it showed before.
        if (selectedPosition == position) {
            holder.rl_selectedView.setVisibility(View.VISIBLE);
        } else {
            holder.rl_selectedView.setVisibility(View.GONE);
        }

        holder.img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCardConfirmDialog(cardDetailBean.getId(), position);
            }
        });
    }


    @Override
    public int getItemCount() {
        return cardDetailList.size();
    }

    /**
     * position is the list index to remove.
     * The database row is deleted first, then the list entry.
     */
    public void deleteCardConfirmDialog(final int id, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Are you sure you want to delete this card?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                appDatabase.cardDetailBeanDao().deleteSingleEntry(id);

                // With one card left, removing it empties the list, so the activity returns result
                // code 1010 and closes rather than showing an empty list.
                if (cardDetailList.size() == 1) {
                    context.setResult(1010);
                    cardDetailList.remove(position);
                    notifyDataSetChanged();
                    context.finish();
                } else {
                    cardDetailList.remove(position);
                    // the selection stays on its card, or goes with it
                    int selected = SelectPaymentCardAdapter.selectedPosition;
                    // Example with the selection at 3: deleting index 1 moves it to 2, deleting
                    // index 3 clears it to -1, and deleting index 5 leaves it at 3.
                    SelectPaymentCardAdapter.selectedPosition = selected == position ? -1 : selected > position ? selected - 1 : selected;
                    notifyDataSetChanged();
                }
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

}
