// Stand-in for AndroidX Data Binding's base adapters mapper (outside library): binds nothing.
package androidx.databinding.library.baseAdapters;

import androidx.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {
}
