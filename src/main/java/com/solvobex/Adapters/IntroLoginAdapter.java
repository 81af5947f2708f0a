/*
 * Feeds a RecyclerView with IntroLogin entries, each shown as two lines of text in
 * item_login_intro. The adapter only reads the list it is given, which stays shared with the
 * caller.
 */
package com.solvobex.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvobex.Models.IntroLogin;
import com.solvobex.R;

import java.util.ArrayList;

public class IntroLoginAdapter extends RecyclerView.Adapter<IntroLoginAdapter.ViewHolder> {

    Context context;
    ArrayList<IntroLogin> textos;

    public IntroLoginAdapter(ArrayList<IntroLogin> textos, Context context) {
        this.context = context;
        this.textos = textos;
    }

    @Override
    public IntroLoginAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_login_intro, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Rows are recycled, so both texts are set on every bind to overwrite the values of
        // whichever entry the row showed before.
        holder.texto1.setText(textos.get(position).getTexto1());
        holder.texto2.setText(textos.get(position).getTexto2());

    }

    @Override
    public int getItemCount() {
        return textos.size();
    }

    /**
     * Looks up the two TextViews once per inflated row, so binding avoids a findViewById on every
     * scroll.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        TextView texto1, texto2;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            texto1 = (TextView) view.findViewById(R.id.texto1);
            texto2 = (TextView) view.findViewById(R.id.texto2);
        }

        @Override
        public String toString() {
            return "" + super.toString();
        }
    }
}
