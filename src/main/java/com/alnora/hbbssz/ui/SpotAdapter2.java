/*
 * Shows hot spots in a RecyclerView; each row holds the spot's name and a mid-size thumbnail
 * loaded asynchronously through MyApp. onCreateViewHolder builds a SpotViewHolder, which wires its
 * click handler once, and onBindViewHolder fills it per position from the shared dataSource list.
 * A tap on a row reports its position and HotSpot to onRecyclerViewOnClickListener.
 */
package com.alnora.hbbssz.ui;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.hbbssz.MyApp;
import com.alnora.hbbssz.R;
import com.alnora.hbbssz.data.HotSpot;
import com.alnora.hbbssz.happytour.utils.DefinitionAdv;
import com.alnora.hbbssz.image.RoundedImageView;
import com.alnora.hbbssz.total.imagedownloader.ImageDownloaderClass;
import com.alnora.hbbssz.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.hbbssz.total.model.OnRecyclerOnClickListener;

import java.util.List;

public class SpotAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private List<HotSpot> dataSource;

    public SpotAdapter2(List<HotSpot> list)
    {
        dataSource=list;
    }

    @Override
    public int getItemCount()
    {
        // A null list yields an empty adapter.
        return dataSource==null?0:dataSource.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        if(viewHolder instanceof SpotViewHolder)
        {
            final HotSpot hotSpot=dataSource.get(position);
            SpotViewHolder holder=(SpotViewHolder)viewHolder;

            holder.textView.setText(hotSpot.name);
            // Local path of the mid-size thumbnail, used here only as the identity tag checked in
            // the callbacks.
            final String path= DefinitionAdv.getImageSavePath(hotSpot.thumb_image_file_md5, ImageDownloaderClass.mid);

            final ImageView roundedImageView = holder.roundedImageView;
            // The tag records which spot this ImageView currently shows; if the view is rebound
            // before the load finishes, its tag changes and the late callback is ignored.
            roundedImageView.setTag(path);
            MyApp.getInstance().loadMidImageUnlimted(hotSpot.thumb_image_file_md5,
                    roundedImageView, new OnImageDownloadedReturn()
            {
                @Override
                public void onSuccess(Bitmap map, Object obj, ImageView img,
                                      boolean isCache)
                {
                    // A null bitmap leaves the current image unchanged; no default picture is set.
                    if(map==null)
                    {
                        return;
                    }
                    if (path.equals(roundedImageView.getTag()))
                    {
                        roundedImageView.setImageBitmap(map);
                    }
                }

                @Override
                public void onFailed()
                {
                    // The default picture is applied only if the view still belongs to the same
                    // spot.
                    if (path.equals(roundedImageView.getTag()))
                    {
                        roundedImageView.setImageResource(R.drawable.defaultpicture);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_topspot,viewGroup,false);
        SpotViewHolder viewHolder=new SpotViewHolder(view);
        return viewHolder;
    }

    public class SpotViewHolder extends RecyclerView.ViewHolder
    {
        public LinearLayout ll_main;
        public RoundedImageView roundedImageView;
        public TextView textView;
        public SpotViewHolder(View itemView)
        {
            super(itemView);
            ll_main=(LinearLayout)itemView.findViewById(R.id.ll_main);
            roundedImageView=(RoundedImageView)itemView.findViewById(R.id.roundedImageView);
            textView=(TextView)itemView.findViewById(R.id.textView);

            ll_main.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if(onRecyclerViewOnClickListener!=null)
                    {
                        // getLayoutPosition is read at click time, so it gives the row's current
                        // position rather than the one it was bound at.
                        int pos=getLayoutPosition();
                        HotSpot hobj=dataSource.get(pos);
                        onRecyclerViewOnClickListener.onRecyclerOnClick(pos,hobj);
                    }
                }
            });
        }
    }

    /**
     * Optional; taps are dropped while it is null.
     */
    public OnRecyclerOnClickListener onRecyclerViewOnClickListener;

}
