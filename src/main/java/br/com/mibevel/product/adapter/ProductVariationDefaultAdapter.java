/*
 * Lists plain text variation options with a radio button each and keeps a single selected option
 * in the caller's list. An option responds to taps only when its enabled value equals showEnable;
 * a tap unchecks every option, checks the tapped one, tells the listener its name and then the
 * Option object, and rebinds the whole list.
 */
package br.com.mibevel.product.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import br.com.mibevel.product.R;
import br.com.mibevel.product.widget.MibevelProductVariationDefault;

import java.util.List;

public class ProductVariationDefaultAdapter extends RecyclerView.Adapter<ProductVariationDefaultAdapter.Holder> {

	private ProductVariationDefaultListener listener;
	private List<MibevelProductVariationDefault.Option> options;
	private int _position;
	private Context context;
	private int valor;
	private boolean showEnable;

	public ProductVariationDefaultAdapter(Context context, ProductVariationDefaultListener listener, List<MibevelProductVariationDefault.Option> options, boolean showEnable) {
		this.context = context;
		this.options = options;
		this.listener = listener;
		this.showEnable = showEnable;
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_product_variation_default, parent, false);
		return (new Holder(view, parent));
	}

	@Override
	public void onBindViewHolder(final Holder holder, int position) {

		// Holders are not recycled, so the alpha set below never leaks to a row bound later.
		holder.setIsRecyclable(false);
		final MibevelProductVariationDefault.Option option = options.get(position);

		holder.name.setText(option.name);
		// The radio's enabled state follows option.enabled alone, while the checked state and the
		// click test also compare it with showEnable.
		holder.check.setEnabled(option.enabled);
		// e.g. showEnable false, enabled false, checked true shows a checked but disabled radio.
		holder.check.setChecked(option.checked && showEnable == option.enabled);

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (option.enabled == showEnable) {
					// Resetting all flags first keeps exactly one option checked after a tap.
					for (int i = 0; i < options.size(); i++) {
						options.get(i).checked = false;
					}

					option.checked = true;
					listener.changeOption(option.name);
					listener.changeOptionsClass(option);
					// Rebinding every row clears the radio of the previously chosen option.
					notifyDataSetChanged();
				}
			}
		});

		if (!option.enabled) {
			holder.itemView.setAlpha(0.4f);
		}

	}

	@Override
	public int getItemCount() {
		return options.size();
	}

	public class Holder extends RecyclerView.ViewHolder {

		private TextView name;
		private RadioButton check;
		private ViewGroup parent;

		public Holder(View itemView, ViewGroup parent) {
			super(itemView);
			this.name = itemView.findViewById(R.id.adapter_product_variation_default_text);
			this.check = itemView.findViewById(R.id.adapter_product_variation_default_check);
			this.parent = parent;
		}
	}


	public interface ProductVariationDefaultListener {
		void changeOption(String name);
		void changeOptionsClass(MibevelProductVariationDefault.Option option);
	}

}
