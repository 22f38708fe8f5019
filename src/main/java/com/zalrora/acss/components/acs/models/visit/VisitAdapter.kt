/*
 * Shows paged visit records in a RecyclerView. Each row inflates the scanner item layout, and the
 * view holder fills in the visit time, the gate id and a pass-type label. The paging adapter
 * fetches items by position and may return null for rows whose page has not arrived yet; those
 * rows get a placeholder record. VisitDiff lets the adapter match rows by id and rebind a row only
 * when its record has changed.
 */
package com.zalrora.acss.components.acs.models.visit

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.zalrora.acss.components.acs.models.visit.repository.dto.VisitDto
import com.zalrora.acss.components.acs.models.visit.repository.dto.VisitType
import com.zalrora.acss.databinding.ItemScannerViewBinding
import java.text.SimpleDateFormat
import java.util.Locale

class VisitAdapter : PagingDataAdapter<VisitDto, VisitAdapter.ViewHolder>(VisitDiff) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemScannerViewBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        // Placeholder shown while the page is still loading
        holder.bind(item ?: VisitDto(
            -1, -1, -1, "Loading...", VisitType.APP)
        )
    }

    class ViewHolder(private val binding: ItemScannerViewBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: VisitDto) {
            binding.scanTime.text = formatDate(item.createdAt)
            binding.scannerId.text = "Идентификатор турникета - ${item.gateId}"
            // Every visit type other than APP gets the card label.
            binding.passType.text = "Тип прохода - ${if (item.visitType == VisitType.APP) "Приложение" else "Карта"}"
        }

        /**
         * Parses a local timestamp that has seconds but no zone or fraction, then prints it as
         * day, full month name, year and hour:minute. Both formats use the device locale, so month
         * names follow the system language.
         */
        private fun formatDate(inputDate: String): String {
            val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
            val outputFormat = SimpleDateFormat("d MMMM yyyy 'в' HH:mm", Locale.getDefault())

            val date = inputFormat.parse(inputDate) ?: TODO()
            return outputFormat.format(date)
        }
    }

    object VisitDiff : DiffUtil.ItemCallback<VisitDto>() {
        /**
         * Identity is the id alone, so a record whose other fields change keeps its row and is
         * rebound rather than removed and reinserted.
         */
        override fun areItemsTheSame(oldItem: VisitDto, newItem: VisitDto): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: VisitDto, newItem: VisitDto): Boolean {
            // Relies on VisitDto's equals to decide whether the row needs rebinding.
            return oldItem == newItem
        }
    }
}
