/*
 * Wraps a ListView with its own BaseAdapter, so a subclass supplies only the count, a layout and
 * view type per position, a holder built from a new row view, and how to fill a holder for a
 * position. The constructor installs the adapter and routes item clicks to onItemClick. Recycled
 * rows keep their holder in the view's tag.
 */
package com.lorlelix.NoCarSickness.Common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

public abstract class CListBase<ViewHolderT>
{
    ListView _ListView = null;
    LayoutInflater mLayoutInflater =null;
    abstract public void onItemClick(AdapterView<?> parent, View v, int position, long id);
    public int GetViewTypeCount(){return 1;}
    public int GetItemViewType(int position){return 0;}
    abstract public int GetLayoutId(int position);
    abstract public int GetCount();


    abstract public ViewHolderT CreateNewHolder(View v);
    abstract public void DispHolder(int position, ViewHolderT v);

    public void notifyDataSetChanged()
    {
        adapter.notifyDataSetChanged();
    }
    public CListBase(ListView listView)
    {
        _ListView = listView;
        _ListView.setAdapter(adapter);
        _ListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                CListBase.this.onItemClick(parent, v, position, id);
            }
        });
        mLayoutInflater = (LayoutInflater) _ListView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    /**
     * Field initializers run before the constructor body, so the adapter already exists when the
     * constructor sets it on the ListView.
     */
    BaseAdapter adapter = new BaseAdapter()
    {

        @Override
        public int getCount()
        {
            return CListBase.this.GetCount();
        }

        @Override
        public Object getItem(int position)
        {
            // getItem and getItemId return the placeholders null and 0; the subclass reaches its
            // data by position in DispHolder instead.
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public int getViewTypeCount()
        {
            return CListBase.this.GetViewTypeCount();
        }

        @Override
        public int getItemViewType(int position)
        {
            return CListBase.this.GetItemViewType(position);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent)
        {
            Object obj;
            if (v == null)
            {
                int layoutId = CListBase.this.GetLayoutId(position);
                // Inflated with a null parent, so the layout root's own layout parameters are not
                // applied.
                v = mLayoutInflater.inflate(layoutId, null);
                obj=CListBase.this.CreateNewHolder(v);
                v.setTag(obj);
            }
            else
            {
                obj = v.getTag();
                // A recycled view without a tag gets a holder made now and stored, so later reuse
                // finds it.
                if(obj==null)
                {
                    obj=CListBase.this.CreateNewHolder(v);
                    v.setTag(obj);
                }
            }

            CListBase.this.DispHolder(position, (ViewHolderT) obj);

            return v;
        }


    };
};
