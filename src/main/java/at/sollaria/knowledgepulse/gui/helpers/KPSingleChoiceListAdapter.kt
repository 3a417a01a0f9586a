package at.sollaria.knowledgepulse.gui.helpers

import android.content.Context
import android.widget.ArrayAdapter

class KPSingleChoiceListAdapter(context: Context?, items: Array<String>) :
    ArrayAdapter<String>(context!!, android.R.layout.simple_list_item_single_choice, items)
