/*
 * Shows ClipboardInfo entries in a RecyclerView, where each row has a front face and a back side.
 * A long press flips the row with FlipAnimator and toggles the entry's bEditMode flag. A tap on a
 * flipped row removes the entry and reports the removal to the IEventListener, and a tap on the
 * front passes the row's text to that listener. The adapter holds the caller's list itself, so
 * removals here change that list too.
 */
package software.calnotra.notework.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import software.calnotra.notework.R;
import software.calnotra.notework.animation.FlipAnimator;
import software.calnotra.notework.info.ClipboardInfo;
import software.calnotra.notework.interfaces.IEventListener;

public class ClipboardAdapter extends RecyclerView.Adapter<ClipboardAdapter.ViewHolder>
{
	private List<ClipboardInfo> pList;
	private IEventListener mEvent;

	public ClipboardAdapter(List<ClipboardInfo> list,IEventListener listener)
	{
		pList = list;
		mEvent = listener;
	}

	@Override
	public ViewHolder onCreateViewHolder(final ViewGroup parent,int viewType)
	{
		// Listeners are attached once per created view, so they read the entry from the holder,
		// which onBindViewHolder updates on each rebind.
		final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.clipboard_items,parent,false);
		final ViewHolder holder = new ViewHolder(itemView);

		itemView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Back side visible means the item is in delete mode
				if (itemView.findViewById(R.id.content_back).getVisibility() == View.VISIBLE)
				{
					// Removes the entry from the shared list before the listener is told about the
					// deletion.
					pList.remove(holder.info);
					notifyDataSetChanged();
					// Puts the recycled row back to its front side so the next item bound to it
					// does not appear to be in delete mode.
					toggleView(itemView);
					mEvent.onDeleteItem(itemView.getContext(),holder.info);

					mEvent.onUpdateVisibility();
				}
				else
				{
					Toast.makeText(parent.getContext(),"click clipboard",Toast.LENGTH_SHORT).show();
					mEvent.onClickItemClipboard(holder.content.getText().toString());
				}
			}
		});

		itemView.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				View back = itemView.findViewById(R.id.content_back);
				FlipAnimator animator = new FlipAnimator(itemView);

				// If the back is already showing, the flip runs in reverse to return to the front.
				if (back.getVisibility() == View.VISIBLE)
					animator.reverse();

				// Sets the flag on the entry at the last bound position to the opposite of the
				// holder's current entry flag.
				pList.get(holder.position).bEditMode = !holder.info.bEditMode;

				itemView.startAnimation(animator);
				// Returning true consumes the long press, so the tap listener does not also fire.
				return true;
			}
		});
		return holder;
	}

	private void toggleView(View v)
	{
		View front = v.findViewById(R.id.content_face);
		View back = v.findViewById(R.id.content_back);

		if (front.getVisibility() == View.VISIBLE)
		{
			front.setVisibility(View.GONE);
			back.setVisibility(View.VISIBLE);
		}
		else
		{
			front.setVisibility(View.VISIBLE);
			back.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBindViewHolder(ViewHolder holder,int position)
	{
		holder.info = pList.get(position);
		holder.position = position;
		holder.content.setText(holder.info.content);
	}

	@Override
	public int getItemCount()
	{
		// A null list shows as empty rather than failing.
		if (pList == null)
			return 0;

		return pList.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder
	{
		protected ClipboardInfo info;
		protected TextView content;
		protected int position;

		public ViewHolder(View v)
		{
			super(v);
			content = v.findViewById(R.id.content);
			position = 0;
		}
	}
}
