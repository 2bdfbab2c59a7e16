package androidx.databinding;

/**
 * The mapper DataBindingUtil uses (what the data binding build step generates): the app's mapper,
 * which brings in the library mapper through collectDependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.cymeza.notcampro.DataBinderMapperImpl());
    }
}
