/*
 * Shows seven coordinate formats, each with a sample reading, and lets the user pick one as the
 * saved format. onCreate sets the layout through data binding, then gives the RecyclerView a
 * vertical linear layout and the inner adapter. The adapter reads the choice from the
 * SettingsStore singleton when binding rows and writes it back on a tap. launch starts this screen
 * from elsewhere, and btnBackClick just finishes it.
 */
package com.cymeza.notcampro

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import bindings.ActivityDisplayingCoordinatesBinding
import quatenix.SettingsStore

class DisplayingCoordinatesActivity : AppCompatActivity() {
    lateinit var binding: ActivityDisplayingCoordinatesBinding

    fun btnBackClick(view: View) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setContentView must run before the findViewById below, or the RecyclerView would not be
        // found.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_displaying_coordinates)

        with (findViewById<RecyclerView>(R.id.recView)) {
            // The row count is constant, so item changes never resize the RecyclerView itself.
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@DisplayingCoordinatesActivity)
            adapter = CoordinatesAdapter()

        }
    }

    inner class CoordinatesAdapter() : RecyclerView.Adapter<CoordinatesAdapter.ViewHolder>() {

        /**
         * titles and coordinates are parallel arrays, with index i of each forming row i.
         * getItemCount uses titles.size, so a shorter coordinates array would throw in
         * onBindViewHolder.
         */
        var titles = arrayOf("Dec Degs",
            "Dec Degs Micro",
            "Dec Mins",
            "Deg Min Secs",
            "Dec Mins Secs",
            "UTM",
            "MGRS, USNG")
        var coordinates = arrayOf("38.959390°  -95.265483°",
            "38.959390N  95.265483W",
            "3857.5634N  09515.92890W",
            "38°57'33.804\"N  95°15'55.739\"W",
            "385733.804N  0951555.739W",
            "15S 303704E  4314710N",
            "15S UD 03704 14710")

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

            // attachToRoot is false because the RecyclerView adds the row to itself.
            var view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_selected_cord, parent, false)

            return ViewHolder(view)
        }

        // The clicked row's position is stored in its tag and saved as the selected coordinate format
        private fun onItemClick(v: View) {
            SettingsStore.getInstance().coordType = v.tag as Int
            SettingsStore.getInstance().save()
            // Rebinding every row clears the old row's dot; redrawing only the tapped row would
            // leave two dots lit.
            notifyDataSetChanged()
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            holder.titleView.text = titles[position]
            holder.coordView.text = coordinates[position]

            // A row is marked selected when the stored coordType equals its position, so coordType
            // is a row index from 0 to 6; reordering these arrays changes what a saved value
            // means.
            holder.imageDot.isSelected = SettingsStore.getInstance().coordType == position

            // Holders are recycled, so the tag is reset on each bind and the listener reads it at
            // click time.
            holder.itemView.setTag(position)
            holder.itemView.setOnClickListener { view -> onItemClick(view) }
        }

        override fun getItemCount(): Int { return titles.size }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var imageDot: ImageView
            var titleView: TextView
            var coordView: TextView
            init {
                imageDot = itemView.findViewById(R.id.imgDot)
                titleView = itemView.findViewById(R.id.txtTitle)
                coordView = itemView.findViewById(R.id.txtCoord)
            }
        }
    }


    companion object {
        fun launch(context : Context) {
            context.startActivity(Intent(context, DisplayingCoordinatesActivity::class.java))
        }
    }
}
