/*
 * Binds a list of AntesDespues items to RecyclerView rows. onCreateViewHolder inflates
 * item_antes_despues, and the ViewHolder looks up its label and two images once per row.
 * onBindViewHolder fills the label, then hands the before and after URLs to Picasso, which loads
 * each one into its image. The list is held by reference, so the row count follows its current
 * size.
 */
package com.solvobex.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvobex.Models.AntesDespues;
import com.solvobex.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One row per side of the car: its name and the before and after photos.
 */
public class AntesDespuesAdapter extends RecyclerView.Adapter<AntesDespuesAdapter.ViewHolder> {

    /**
     * Passed to Picasso for each image load; rows are inflated with the parent's context instead.
     */
    Context context;
    ArrayList<AntesDespues> fotos;

    public AntesDespuesAdapter(ArrayList<AntesDespues> fotos, Context context) {
        this.context = context;
        this.fotos = fotos;
    }

    @Override
    public AntesDespuesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_antes_despues, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.tipoFoto.setText(fotos.get(position).getTipoFoto());
        // Picasso loads asynchronously; when a recycled row is bound again, the new request for
        // the same ImageView replaces the earlier one.
        Picasso.with(context).load(fotos.get(position).getUrlAntes()).into(holder.antes);
        Picasso.with(context).load(fotos.get(position).getUrlDespues()).into(holder.despues);
    }

    @Override
    public int getItemCount() {
        return fotos.size();
    }

    /**
     * An inner, non-static class, so each holder keeps a reference to the adapter; findViewById
     * runs once per row, not on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tipoFoto;
        ImageView antes, despues;

        public ViewHolder(View view) {
            super(view);
            tipoFoto = (TextView) view.findViewById(R.id.tipoFotoTxt);
            antes = (ImageView) view.findViewById(R.id.antesImg);
            despues = (ImageView) view.findViewById(R.id.despuesImg);
        }
    }
}
