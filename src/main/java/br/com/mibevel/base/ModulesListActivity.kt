/*
 * Shows a list of app modules: a header row with the build hash and a homolog switch, followed by
 * one row for each ModuleName value whose switch shows whether Controller reports that module as
 * present. Because the header takes position 0, every module row sits one position after its enum
 * index. The switches are bound only for display; no listeners are attached.
 */
package br.com.mibevel.base

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView

import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.helper.KeyboardHelper

class ModulesListActivity : MibevelBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modules_list)

        val modulesList = findViewById<RecyclerView>(R.id.modules_list)
        modulesList.layoutManager = LinearLayoutManager(this)
        modulesList.adapter = Adapter(this)

        setDisplayHomeAsUpEnabled(true)
        title = "App Modules"
    }

    override fun onPause() {
        super.onPause()
        // The keyboard is hidden on pause because the header's EditText can leave it open.
        KeyboardHelper.hide(this, toolbar)
    }

    private class Adapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == TYPE_HEADER) {
                Header(LayoutInflater.from(context).inflate(R.layout.adapter_module_header, parent, false))
            } else {
                Holder(LayoutInflater.from(context).inflate(R.layout.adapter_module, parent, false))
            }
        }

        override fun getItemViewType(position: Int): Int {
            // Only position 0 is the header; every later position is a module row.
            return if (position == 0) TYPE_HEADER else TYPE_CONTENT
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is Header) {
                holder.build.setText(MibevelServiceConfig.buildHash)
                // The switch is on when the service URL contains "homolog"; it only reflects the
                // setting and does not change it.
                holder.isHomolog.isChecked = MibevelServiceConfig.url.contains("homolog")
            } else if (holder is Holder) {
                // Subtracting one undoes the header offset, so row 1 shows the first enum constant
                // and the last row shows the last one.
                val module = ModuleName.values()[position - 1]
                // Drops the 8-character "MIBEVEL_" prefix, e.g. "MIBEVEL_X" shows as "X".
                if (module.type.startsWith("MIBEVEL_")) {
                    holder.name.text = module.type.substring(8)
                } else {
                    holder.name.text = module.type
                }
                holder.state.isChecked = Controller.hasModule(module)
            }
        }

        override fun getItemCount(): Int {
            // One extra row for the header, so n modules give n + 1 rows.
            return ModuleName.values().size + 1
        }

        private class Header(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val build = itemView.findViewById<EditText>(R.id.module_header_commit_hash)
            val isHomolog = itemView.findViewById<Switch>(R.id.module_header_is_homolog)
        }

        private class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val name = itemView.findViewById<TextView>(R.id.module_name)
            val state = itemView.findViewById<Switch>(R.id.module_state)
        }

        companion object {

            const val TYPE_HEADER = 0
            const val TYPE_CONTENT = 1
        }
    }
}
